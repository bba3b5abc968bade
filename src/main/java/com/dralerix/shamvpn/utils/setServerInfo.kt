/*
 * Writes both encrypted server values together, since getServerInfo returns null unless both are
 * present.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setServerInfo(encryptedServerId: String, encryptedStartTime: String) {
    this[SecureStorage.CONFIG_SERVER_ID_KEY] = encryptedServerId
    this[SecureStorage.SERVER_START_TIME_KEY] = encryptedStartTime
}
