/*
 * Removes the stored device data entry from the given mutable preferences.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearDeviceDataEdit(preferences: MutablePreferences) {
    preferences.remove(SecureStorage.DEVICE_DATA_KEY)
}
