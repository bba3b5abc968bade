package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

// Read errors fall back to empty preferences; anything else is rethrown.
internal suspend fun FlowCollector<Preferences>.recoverPaymentSession(e: Throwable) {
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        // Cancellation and other non-I/O errors propagate, so the collecting coroutine still
        // stops.
        throw e
    }
}
