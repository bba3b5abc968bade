/*
 * Maps a preferences flow to the payment session expiry; each collection subscribes upstream anew
 * and emits null when unset.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentSessionExpiryFlow(
    private val flow: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(PaymentSessionExpiryCollector(collector))
    }
}
