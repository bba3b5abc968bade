/*
 * Refreshes the session when an OkHttp response comes back 401 or 408, then retries the request
 * with a new bearer token. Concurrent callers share one refresh: under refreshMutex the first
 * caller creates a CompletableDeferred and launches performRefresh, and later callers await that
 * same deferred. performRefresh calls the refresh API, decodes the new access token's JWT payload
 * into LocalClientData and saves it to secureStorage. On Success the request is rebuilt with the
 * token from tokenProvider and an incremented RetryCount tag. InvalidToken triggers logout, and
 * network failures return null so OkHttp stops retrying.
 */
package com.dralerix.shamvpn.di

import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.RefreshTokenRequest
import com.dralerix.shamvpn.data.model.TokenPair
import com.dralerix.shamvpn.utils.SecureStorage
import java.io.IOException
import java.util.Base64
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import com.google.gson.JsonParser
import retrofit2.HttpException

// ─── Authenticator ────────────────────────────────────────────────────────────

@Singleton
class TokenRefreshAuthenticator @Inject constructor(
    private val secureStorage: SecureStorage,
    private val tokenProvider: TokenProvider,
    private val logoutHandler: LogoutHandler,
    private val refreshApi: RefreshApiService
) : Authenticator {

    // Mutex ensures only one coroutine at a time enters the refresh section.
    // Any other 408 arriving while a refresh is in-flight waits on the same Deferred.
    private val refreshMutex = Mutex()
    /**
     * Null while no refresh is running. The launched coroutine clears it 500 ms after completion,
     * so callers arriving in that window reuse the finished result.
     */
    private var refreshDeferred: CompletableDeferred<Result<RefreshResult>>? = null

    companion object {
        /**
         * Bounds both the per-request RetryCount tag and the number of refresh API attempts in
         * performRefresh.
         */
        private const val MAX_RETRIES = 3
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        val isTimeout = response.code == 408
        val isAuthError = response.code == 401
        // Returning null tells OkHttp to give up and deliver the original response unchanged.
        if (!isTimeout && !isAuthError) return null

        val originalRequest = response.request

        // Bound retries via RetryCount tag
        val retryCount = originalRequest.tag(RetryCount::class.java)?.count ?: 0
        // A request already retried three times, with its tag count at 3, is not retried again,
        // which stops endless refresh loops.
        if (retryCount >= MAX_RETRIES) return null

        // runBlocking is required because Authenticator.authenticate() is a synchronous interface.
        val result = runBlocking {
            // Reading or creating the deferred under the lock guarantees that only one caller
            // starts a refresh per wave.
            val deferred = refreshMutex.withLock {
                refreshDeferred ?: run {
                    val newDeferred = CompletableDeferred<Result<RefreshResult>>()
                    refreshDeferred = newDeferred

                    // This is a child of this runBlocking, so the first caller's thread stays
                    // blocked through the 500 ms delay and the clearing step, even after await
                    // returns.
                    launch {
                        val refreshResult = runCatching { performRefresh() }
                        refreshDeferred?.complete(refreshResult)
                        // Allow any concurrently waiting coroutines to grab the result
                        // before clearing the deferred for the next 401 wave.
                        delay(500)
                        refreshMutex.withLock { refreshDeferred = null }
                    }

                    newDeferred
                }
            }
            // An exception captured by runCatching becomes null here and is handled like
            // NetworkError.
            deferred.await().getOrNull()
        }

        return when (result) {
            RefreshResult.Success -> buildNewRequest(originalRequest, retryCount + 1)
            RefreshResult.InvalidToken -> {
                // Hard failure — clear tokens and navigate to login
                logoutHandler.onRefreshFailed()
                null
            }
            RefreshResult.NetworkError, null -> null // Preserve session; retry later
        }
    }

    // ─── Token Refresh Logic ─────────────────────────────────────────────────

    private suspend fun performRefresh(): RefreshResult {
        val clientData = secureStorage.getClientData() ?: return RefreshResult.InvalidToken
        val refreshToken = clientData.refreshToken
        if (refreshToken.isBlank()) return RefreshResult.InvalidToken

        val deviceId = secureStorage.getDeviceData()?.deviceId
            ?: return RefreshResult.InvalidToken

        // An IOException returns NetworkError at once without retrying. HTTP 400, 401 or 403 means
        // the refresh token is rejected. Other failures wait 800 ms, then 1600 ms, and the third
        // failure returns NetworkError.
        repeat(MAX_RETRIES) { attempt ->
            try {
                val response = refreshApi.extendToken(
                    RefreshTokenRequest(refreshToken, deviceId)
                )
                val newTokens = TokenPair(response.accessToken, response.refreshToken)
                // If the new access token's payload can't be parsed, the result counts as
                // InvalidToken even though the server accepted the refresh.
                val localData = parseUserDataFromAccessToken(newTokens)
                    ?: return RefreshResult.InvalidToken
                secureStorage.saveClientData(localData)
                return RefreshResult.Success
            } catch (e: IOException) {
                // Network timeout / unreachable — keep session, retry next time
                return RefreshResult.NetworkError
            } catch (e: HttpException) {
                if (e.code() == 400 || e.code() == 401 || e.code() == 403) {
                    return RefreshResult.InvalidToken
                }

                if (attempt == MAX_RETRIES - 1) return RefreshResult.NetworkError
                delay(800L * (attempt + 1))
            } catch (e: Exception) {
                if (attempt == MAX_RETRIES - 1) return RefreshResult.NetworkError
                delay(800L * (attempt + 1))
            }
        }
        return RefreshResult.NetworkError
    }

    // Parse the access token JWT payload (base64url) to extract fields for LocalClientData.
    // Returns null on any parse error so caller can treat as InvalidToken.
    private fun parseUserDataFromAccessToken(tokens: TokenPair): LocalClientData? {
        return try {
            val parts = tokens.accessToken.split(".")
            // A JWT must have exactly three dot-separated parts: header, payload and signature.
            // Only the payload is decoded.
            if (parts.size != 3) return null
            val payloadJson = String(
                Base64.getUrlDecoder().decode(parts[1]),
                Charsets.UTF_8
            )
            val payload = JsonParser.parseString(payloadJson).asJsonObject
            // Each field is required. A missing or non-numeric "id", or a missing "type", makes
            // the whole function return null.
            LocalClientData(
                accessToken = tokens.accessToken,
                refreshToken = tokens.refreshToken,
                id = payload.get("id")?.asString?.toULongOrNull() ?: return null,
                type = payload.get("type")?.asInt ?: return null
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun buildNewRequest(original: Request, retryCount: Int): Request? {
        // If the provider has no token, the retry is abandoned and the original response is
        // returned.
        val newToken = runBlocking { tokenProvider.getToken() } ?: return null
        return original.newBuilder()
            .header("Authorization", "Bearer $newToken")
            .tag(RetryCount::class.java, RetryCount(count = retryCount))
            .build()
    }
}
