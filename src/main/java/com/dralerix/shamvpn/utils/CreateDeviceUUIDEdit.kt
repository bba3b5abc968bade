/*
 * Writes the given string as the device UUID only if none is stored, keeping the first value.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun createDeviceUUIDEdit(preferences: MutablePreferences, encrypted: String) {
    if (!preferences.contains(SecureStorage.DEVICE_UUID_KEY)) {
        preferences[SecureStorage.DEVICE_UUID_KEY] = encrypted
    }
}
