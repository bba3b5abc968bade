/*
 * Writes an encrypted config and its plain expiry together; ExpiryTimeFlow reads that same expiry
 * key.
 */
package com.dralerix.shamvpn.utils

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.setWireGuardConfig(encryptedConfig: String, expiryTimeMillis: Long) {
    this[SecureStorage.WIREGUARD_CONFIG_KEY] = encryptedConfig
    this[SecureStorage.CONFIG_EXPIRY_KEY] = expiryTimeMillis
}
