package com.dralerix.shamvpn

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.di.LogoutHandler
import com.dralerix.shamvpn.di.RefreshApiService
import com.dralerix.shamvpn.di.TokenProvider
import com.dralerix.shamvpn.di.TokenRefreshAuthenticator
import com.dralerix.shamvpn.utils.IdObfuscator
import com.dralerix.shamvpn.utils.SecureStorage
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val phone = PhoneRule()

    /**
     * Each test gets a new server, started before the test and closed after it.
     */
    private val server = MockWebServer()

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.close()

    @Test
    fun secureStorageKeepsDataEncryptedAndReadsNullForMissingOrUndecryptableValues() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // An entry that no key of this device can decrypt, written before the app opens its store.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        // A separate DataStore writes the entry, and its scope is cancelled before the app opens
        // the same file, since DataStore allows only one active instance per file in a process.
        PreferenceDataStoreFactory.create(scope = scope) { context.preferencesDataStoreFile("secure_prefs") }
            .edit { it[stringPreferencesKey("subscription_data")] = "bm90IGEgY2lwaGVydGV4dA==" }
        scope.coroutineContext[Job]!!.cancelAndJoin()

        val storage = appSecureStorage()
        val client = LocalClientData(accessToken(42, 3600), "refresh-token-value", 42uL, 1)
        val device = LocalDeviceData(5uL, "device-uuid-value", 42uL, 3uL)
        storage.saveClientData(client)
        storage.saveDeviceData(device)

        assertEquals(client, storage.getClientData())
        assertEquals(device, storage.getDeviceData())
        // The subscription entry exists but cannot be decrypted, so it reads null. Server info was
        // never written, so it also reads null.
        assertNull(storage.getSubscriptionData())
        assertNull(storage.getServerInfo())
        // Reading the file as ISO_8859_1 maps every byte to one character, so the binary file can
        // be searched for the plaintext.
        val file = context.preferencesDataStoreFile("secure_prefs").readText(Charsets.ISO_8859_1)
        assertFalse(file.contains("refresh-token-value") || file.contains("device-uuid-value"))
    }

    @Test
    fun authenticatorRefreshesOnceOn401AndRetriesWithTheNewToken() = runBlocking {
        val storage = seedSession()
        val logouts = RecordingLogout()
        val newToken = accessToken(42, 3600)
        server.enqueue(MockResponse(401, Headers.headersOf(), ""))
        // The queue is answered in order: the original call's 401, the refresh's new tokens, then
        // the retried call's 200.
        server.enqueue(MockResponse(200, Headers.headersOf(), tokens(newToken)))
        server.enqueue(MockResponse(200, Headers.headersOf(), "{}"))

        val response = client(storage, logouts).newCall(Request.Builder().url(server.url("/v1/user/client/me")).build()).execute()

        assertEquals(200, response.code)
        // The first request is the original call, which carries no token because this client adds
        // no Authorization header of its own.
        server.takeRequest()
        assertEquals("/v1/refresh", server.takeRequest().url.encodedPath)
        assertEquals("Bearer $newToken", server.takeRequest().headers["Authorization"])
        // Exactly three requests: one refresh and one retry, with no second refresh.
        assertEquals(3, server.requestCount)
        assertEquals(newToken, storage.getClientData()?.accessToken)
        assertEquals(0, logouts.count)
    }

    @Test
    fun authenticatorLogsOutWhenTheRefreshIsRefused() = runBlocking {
        val storage = seedSession()
        val logouts = RecordingLogout()
        server.enqueue(MockResponse(401, Headers.headersOf(), ""))
        // The second 401 answers the refresh call, which counts as a refused refresh.
        server.enqueue(MockResponse(401, Headers.headersOf(), ""))

        val response = client(storage, logouts).newCall(Request.Builder().url(server.url("/v1/user/client/me")).build()).execute()

        assertEquals(401, response.code)
        // Two requests means the original call was never retried after the refused refresh.
        assertEquals(2, server.requestCount)
        assertEquals(1, logouts.count)
    }

    @Test
    fun idObfuscatorRoundTripsIdsAndRejectsForeignText() {
        for (id in listOf(7uL, 42uL, 123456789012uL)) {
            val encoded = IdObfuscator.encodeId(id)
            // An encoded id starts with "v1_" and the digit count of the id, then eight or more
            // letters from that set. For example, 42 gives a prefix of "v1_2_".
            assertTrue(encoded.matches(Regex("v1_${id.toString().length}_[XYCHWAQLPV]{8,}")))
            assertEquals(id, IdObfuscator.decodeId(encoded))
        }
        // Z is outside the letter set, so this text decodes to null.
        assertNull(IdObfuscator.decodeId("v1_2_ZZZZZZZZ"))
        assertNull(IdObfuscator.decodeId("not-an-id"))
    }

    private class RecordingLogout : LogoutHandler {
        var count = 0
        override fun onRefreshFailed() {
            count++
        }
    }

    /**
     * The access token expired 60 seconds ago, and the client id 42 matches the token's id.
     */
    private fun seedSession() = appSecureStorage().also {
        runBlocking {
            it.saveClientData(LocalClientData(accessToken(42, -60), "old-refresh", 42uL, 1))
            it.saveDeviceData(LocalDeviceData(5uL, "device-uuid", 42uL, 3uL))
        }
    }

    /**
     * These are the JSON fields of the refresh reply that the refresh API parses.
     */
    private fun tokens(access: String) = Gson().toJson(
        mapOf("access_token" to access, "refresh_token" to "new-refresh", "token_type" to "Bearer")
    )

    private fun client(storage: SecureStorage, logout: LogoutHandler): OkHttpClient {
        // The provider reads storage on every call, so after a refresh it returns the new token.
        val tokenProvider = object : TokenProvider {
            override suspend fun getToken() = storage.getClientData()?.accessToken
        }
        // The base URL is the mock server's root, so refresh calls resolve there, for example to
        // /v1/refresh.
        val refreshApi = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(RefreshApiService::class.java)
        // OkHttp calls the authenticator only when a response is a 401, and the retry's
        // Authorization header comes from the authenticator.
        return OkHttpClient.Builder()
            .authenticator(TokenRefreshAuthenticator(storage, tokenProvider, logout, refreshApi))
            .build()
    }
}
