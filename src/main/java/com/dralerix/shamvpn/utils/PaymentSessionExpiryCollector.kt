/*
 * Passes each preferences snapshot's payment session expiry to the wrapped collector, emitting
 * null when no expiry is stored.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PaymentSessionExpiryCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val rawExpiry = value[SecureStorage.PAYMENT_SESSION_EXPIRY_KEY]
        collector.emit(rawExpiry)
    }
}
