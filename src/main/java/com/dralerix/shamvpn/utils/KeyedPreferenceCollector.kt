/*
 * Adapts a preferences collector so each snapshot forwards only the string stored under one key,
 * or null if absent.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class KeyedPreferenceCollector(
    private val collector: FlowCollector<String?>,
    private val key: Preferences.Key<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[key])
    }
}
