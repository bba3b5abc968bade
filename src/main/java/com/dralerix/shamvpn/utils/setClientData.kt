/*
 * Stores an already encrypted client data string under SecureStorage's client data key.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setClientData(encryptedData: String) {
    this[SecureStorage.CLIENT_DATA_KEY] = encryptedData
}
