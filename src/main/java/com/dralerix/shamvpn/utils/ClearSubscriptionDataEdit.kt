/*
 * Removes the stored subscription data entry; an absent entry leaves the preferences unchanged.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearSubscriptionDataEdit(preferences: MutablePreferences) {
    preferences.remove(SecureStorage.SUBSCRIPTION_DATA_KEY)
}
