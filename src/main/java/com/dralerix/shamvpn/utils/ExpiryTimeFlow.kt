/*
 * Maps each Preferences snapshot from the source flow to its stored config expiry, emitting null
 * whenever that key is absent.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ExpiryTimeFlow(private val source: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect { preferences ->
            collector.emit(preferences[SecureStorage.CONFIG_EXPIRY_KEY])
        }
    }
}
