/*
 * Recovers a Preferences flow from read failures by emitting one empty Preferences.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

private suspend fun FlowCollector<Preferences>.emitEmptyPreferencesOnIoError(e: Throwable) {
    // Only I/O failures are absorbed; any other error keeps propagating.
    if (e !is IOException) throw e
    emit(emptyPreferences())
}
