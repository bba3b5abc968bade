/*
 * Stores an encrypted subscription data string under SecureStorage's subscription key.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setSubscriptionData(encryptedData: String) {
    this[SecureStorage.SUBSCRIPTION_DATA_KEY] = encryptedData
}
