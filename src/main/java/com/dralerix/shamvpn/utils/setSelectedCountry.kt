/*
 * Stores encrypted selected-country JSON under SecureStorage's country key.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setSelectedCountry(encryptedJson: String) {
    this[SecureStorage.COUNTRY_DATA_KEY] = encryptedJson
}
