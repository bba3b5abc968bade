/*
 * Drops the payment session and its expiry together, so no expiry outlives its session.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearPaymentSessionEdit(preferences: MutablePreferences) {
    preferences.remove(SecureStorage.PAYMENT_SESSION_KEY)
    preferences.remove(SecureStorage.PAYMENT_SESSION_EXPIRY_KEY)
}
