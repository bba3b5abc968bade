/*
 * Turns a preferences flow into one key's string value, null when unset; every upstream snapshot
 * emits, even if unchanged.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeyedPreferenceFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<String>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(KeyedPreferenceCollector(collector, key))
    }
}
