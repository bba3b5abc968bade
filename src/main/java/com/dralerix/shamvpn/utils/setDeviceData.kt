/*
 * Stores an already encrypted device data string under SecureStorage's device data key.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setDeviceData(encryptedData: String) {
    this[SecureStorage.DEVICE_DATA_KEY] = encryptedData
}
