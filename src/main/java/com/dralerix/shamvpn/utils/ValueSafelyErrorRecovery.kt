package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

// Read errors fall back to empty preferences; anything else is rethrown.
internal suspend fun FlowCollector<Preferences>.recoverValueSafely(e: Throwable) {
    // An unreadable store thus reads as empty, so every key lookup downstream returns null.
    if (e is IOException) {
        emit(emptyPreferences())
    } else {
        throw e
    }
}
