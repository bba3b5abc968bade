/*
 * Persists app state in a Preferences DataStore named secure_prefs. Most values are encrypted with
 * AES-GCM under a key held in the Android Keystore, then stored as Base64 strings. Objects are
 * turned into Gson JSON before encryption, and reads reverse those steps. Expiry timestamps and
 * the payment session id are stored as plain values. Reads go through getValueSafely and
 * decryptData, which return null instead of throwing. If the Keystore key is regenerated,
 * everything encrypted earlier can no longer be decrypted, and the getters return null for it.
 */
package com.dralerix.shamvpn.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dralerix.shamvpn.data.model.ActiveSubscriptionData
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

// DataStore extension
private val Context.secureDataStore: DataStore<Preferences> by preferencesDataStore(name = "secure_prefs")

@Singleton
class SecureStorage @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) {

    companion object {
        private const val KEY_ALIAS = "secure_storage_key"
        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        /**
         * decryptData slices exactly 12 IV bytes off the front of stored data. GCM_TAG_LENGTH is
         * in bits, so 128 means a 16-byte tag.
         */
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH = 128

        internal val DEVICE_UUID_KEY = stringPreferencesKey("app_device_uuid")
        internal val CLIENT_DATA_KEY = stringPreferencesKey("auth_data")
        internal val DEVICE_DATA_KEY = stringPreferencesKey("device_data")
        internal val SUBSCRIPTION_DATA_KEY = stringPreferencesKey("subscription_data")
        internal val COUNTRY_DATA_KEY = stringPreferencesKey("country_data")
        internal val WIREGUARD_CONFIG_KEY = stringPreferencesKey("wireguard_config")
        /**
         * This expiry is stored as a plain long, not encrypted, so ExpiryTimeFlow can read it
         * directly.
         */
        internal val CONFIG_EXPIRY_KEY = longPreferencesKey("config_expiry")
        internal val SERVER_START_TIME_KEY = stringPreferencesKey("server_start_time")
        internal val CONFIG_SERVER_ID_KEY = stringPreferencesKey("config_server_id")
        internal val PAYMENT_SESSION_KEY = stringPreferencesKey("payment_session")
        internal val PAYMENT_SESSION_EXPIRY_KEY = longPreferencesKey("payment_session_expiry")
        /**
         * 10 * 60 * 1000 = 600000 ms, so a saved payment session stays valid for ten minutes.
         */
        private const val SESSION_VALIDITY_MS = 10 * 60 * 1000L
    }

    // Lazy, so the Keystore is first touched on the first encrypt or decrypt. If initialisation
    // throws, the next access tries again.
    private val secretKey: SecretKey by lazy {
        loadOrGenerateKey()
    }

    private fun loadOrGenerateKey(): SecretKey {
        // load(null) must run before the AndroidKeyStore can be queried.
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }

        if (keyStore.containsAlias(KEY_ALIAS)) {
            // If the alias holds something other than a secret key entry, the cast yields null and
            // a new key is generated under the same alias.
            val entry = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
            entry?.secretKey?.let { return it }
        }
        return generateNewKey()
    }

    // Creates a 256-bit AES key inside the Keystore, limited to GCM with no padding. Generating
    // under an existing alias replaces that key, which makes earlier ciphertext undecryptable.
    private fun generateNewKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER)
        val keySpec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(keySpec)
        return keyGenerator.generateKey()
    }

    private fun encryptData(data: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed in, so the cipher makes a new one for each call. It is read back below
        // and stored with the output.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)

        val dataBytes = data.toByteArray(StandardCharsets.UTF_8)
        // GCM output is the ciphertext with the 16-byte authentication tag appended.
        val encryptedBytes = cipher.doFinal(dataBytes)

        val iv = cipher.iv

        // Stored layout: IV followed by the ciphertext
        val ivAndEncrypted = iv + encryptedBytes

        // For example, a 36-character UUID becomes 12 IV bytes + 36 ciphertext bytes + 16 tag
        // bytes = 64 bytes. That encodes to 88 Base64 characters with no line breaks.
        return Base64.encodeToString(ivAndEncrypted, Base64.NO_WRAP)
    }

    private fun decryptData(encryptedData: String): String? {
        try {
            val ivAndEncrypted = Base64.decode(encryptedData, Base64.NO_WRAP)

            // Input shorter than an IV is rejected early. Anything else that is malformed, altered
            // or encrypted under another key fails in doFinal, and the catch turns that into null.
            if (ivAndEncrypted.size < GCM_IV_LENGTH) return null

            val iv = ivAndEncrypted.copyOfRange(0, GCM_IV_LENGTH)
            val encryptedBytes = ivAndEncrypted.copyOfRange(GCM_IV_LENGTH, ivAndEncrypted.size)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

            // doFinal checks the authentication tag before returning any plaintext.
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            return String(decryptedBytes, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            return null
        }
    }

    // Takes the first DataStore snapshot and returns the raw stored string for key. It returns
    // null when the key is absent or when the read fails, because the empty catch ends the flow
    // and firstOrNull then yields null.
    private suspend fun getValueSafely(key: Preferences.Key<String>): String? {
        return try {
            context.secureDataStore.data
                .catch {  }
                .map { it[key] }
                .firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    // Both entries are written in one edit so the session and its expiry always change together.
    suspend fun savePaymentSession(session: String) {
        val expiry = System.currentTimeMillis() + SESSION_VALIDITY_MS
        context.secureDataStore.edit { prefs ->
            prefs[PAYMENT_SESSION_KEY] = session
            prefs[PAYMENT_SESSION_EXPIRY_KEY] = expiry
        }
    }

    // Returns the session only while the current time is before its expiry. For example, a session
    // saved at t=1000 has expiry 601000, so it is returned at 600999 but not at 601000. An expired
    // pair stays stored until clearPaymentSession runs.
    suspend fun getValidPaymentSession(): String? {
        val session = getValueSafely(PAYMENT_SESSION_KEY) ?: return null

        // A session with no stored expiry is treated as invalid.
        val expiry = context.secureDataStore.data
            .catch {  }
            .map { it[PAYMENT_SESSION_EXPIRY_KEY] }
            .firstOrNull() ?: return null

        return if (System.currentTimeMillis() < expiry) session else null
    }

    suspend fun clearPaymentSession() {
        context.secureDataStore.edit { prefs ->
            prefs.remove(PAYMENT_SESSION_KEY)
            prefs.remove(PAYMENT_SESSION_EXPIRY_KEY)
        }
    }



    // Each call makes a new random UUID and overwrites the stored one. The plain UUID is returned,
    // while only its ciphertext is stored.
    suspend fun createDeviceUUID(): String = withContext(Dispatchers.IO) {
        val uuid = UUID.randomUUID().toString()
        val encryptedUuid = encryptData(uuid)
        context.secureDataStore.edit { prefs ->
            prefs[DEVICE_UUID_KEY] = encryptedUuid
        }
        uuid
    }

    suspend fun getDeviceUUID(): String? = withContext(Dispatchers.IO) {
        // Returns null when no UUID was ever created or when decryption fails, for example after
        // the key changed.
        val encryptedUuid = getValueSafely(DEVICE_UUID_KEY) ?: return@withContext null
        decryptData(encryptedUuid)
    }

    // The config is encrypted, but its expiry is written as a plain long in the same edit.
    suspend fun saveWireGuardConfig(config: String, expiryTime: Long) = withContext(Dispatchers.IO) {
        val encryptedConfig = encryptData(config)
        context.secureDataStore.edit { prefs ->
            prefs[WIREGUARD_CONFIG_KEY] = encryptedConfig
            prefs[CONFIG_EXPIRY_KEY] = expiryTime
        }
    }

    // Returns null when no config is stored or it cannot be decrypted. A missing expiry becomes
    // 0L.
    suspend fun getWireGuardConfig(): Pair<String, Long>? = withContext(Dispatchers.IO) {
        val encryptedConfig = getValueSafely(WIREGUARD_CONFIG_KEY) ?: return@withContext null

        val expiry = try {
            context.secureDataStore.data
                .catch {  }
                .map { it[CONFIG_EXPIRY_KEY] }
                .firstOrNull()
        } catch (e: Exception) {
            null
        }

        val config = decryptData(encryptedConfig) ?: return@withContext null
        config to (expiry ?: 0L)
    }

    // Each value is encrypted separately, so each gets its own IV, and both are written in one
    // edit.
    suspend fun saveServerInfo(serverId: String, startTime: String) = withContext(Dispatchers.IO) {
        val encryptedId = encryptData(serverId)
        val encryptedTime = encryptData(startTime)
        context.secureDataStore.edit { prefs ->
            prefs[CONFIG_SERVER_ID_KEY] = encryptedId
            prefs[SERVER_START_TIME_KEY] = encryptedTime
        }
    }

    // Returns a pair only when both values are present and both decrypt; otherwise the result is
    // null.
    suspend fun getServerInfo(): Pair<String, String>? = withContext(Dispatchers.IO) {
        val encryptedId = getValueSafely(CONFIG_SERVER_ID_KEY) ?: return@withContext null
        val encryptedTime = getValueSafely(SERVER_START_TIME_KEY) ?: return@withContext null

        val id = decryptData(encryptedId)
        val time = decryptData(encryptedTime)

        if (id != null && time != null) id to time else null
    }

    // Serializes to JSON, then encrypts; getDeviceData reverses these steps.
    suspend fun saveDeviceData(data: LocalDeviceData) = withContext(Dispatchers.IO) {
        val json = gson.toJson(data)
        val encryptedJson = encryptData(json)
        context.secureDataStore.edit { it[DEVICE_DATA_KEY] = encryptedJson }
    }

    suspend fun getDeviceData(): LocalDeviceData? = withContext(Dispatchers.IO) {
        val encryptedJson = getValueSafely(DEVICE_DATA_KEY) ?: return@withContext null
        try {
            // If decryption fails, json is null and Gson.fromJson then returns null. Parse errors
            // are caught below.
            val json = decryptData(encryptedJson)
            gson.fromJson(json, LocalDeviceData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun clearDeviceData() = withContext(Dispatchers.IO) {
        context.secureDataStore.edit { it.remove(DEVICE_DATA_KEY) }
    }

    // Follows the same serialize-then-encrypt path as saveDeviceData.
    suspend fun saveSubscriptionData(data: ActiveSubscriptionData) = withContext(Dispatchers.IO) {
        val json = gson.toJson(data)
        val encryptedJson = encryptData(json)
        context.secureDataStore.edit { it[SUBSCRIPTION_DATA_KEY] = encryptedJson }
    }

    suspend fun getSubscriptionData(): ActiveSubscriptionData? = withContext(Dispatchers.IO) {
        val encryptedJson = getValueSafely(SUBSCRIPTION_DATA_KEY) ?: return@withContext null
        try {
            val json = decryptData(encryptedJson)
            gson.fromJson(json, ActiveSubscriptionData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun clearSubscriptionData() = withContext(Dispatchers.IO) {
        context.secureDataStore.edit { it.remove(SUBSCRIPTION_DATA_KEY) }
    }

    // Follows the same serialize-then-encrypt path as saveDeviceData.
    suspend fun saveClientData(data: LocalClientData) = withContext(Dispatchers.IO) {
        val json = gson.toJson(data)
        val encryptedJson = encryptData(json)
        context.secureDataStore.edit { it[CLIENT_DATA_KEY] = encryptedJson }
    }

    suspend fun getClientData(): LocalClientData? = withContext(Dispatchers.IO) {
        val encryptedJson = getValueSafely(CLIENT_DATA_KEY) ?: return@withContext null
        try {
            val json = decryptData(encryptedJson)
            gson.fromJson(json, LocalClientData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun clearClientData() = withContext(Dispatchers.IO) {
        context.secureDataStore.edit { it.remove(CLIENT_DATA_KEY) }
    }

    // A null argument serializes to the JSON text null, which is encrypted and stored like any
    // other value. getSelectedCountry then reads it back as null.
    suspend fun saveSelectedCountry(data: Int?) = withContext(Dispatchers.IO) {
        val json = gson.toJson(data)
        val encryptedJson = encryptData(json)
        context.secureDataStore.edit { it[COUNTRY_DATA_KEY] = encryptedJson }
    }

    suspend fun getSelectedCountry(): Int? = withContext(Dispatchers.IO) {
        val encryptedJson = getValueSafely(COUNTRY_DATA_KEY) ?: return@withContext null
        try {
            val json = decryptData(encryptedJson)
            gson.fromJson(json, Int::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
