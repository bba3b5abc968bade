/*
 * Writes a payment session id and its expiry together, as getValidPaymentSession expects.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setPaymentSession(sessionId: String, expiry: Long) {
    this[SecureStorage.PAYMENT_SESSION_KEY] = sessionId
    this[SecureStorage.PAYMENT_SESSION_EXPIRY_KEY] = expiry
}
