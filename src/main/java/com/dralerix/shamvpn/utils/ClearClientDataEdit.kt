/*
 * Removes the stored client data entry from the given mutable preferences.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearClientDataEdit(preferences: MutablePreferences) {
    preferences.remove(SecureStorage.CLIENT_DATA_KEY)
}
