/*
 * Turns ApiService auth calls into returned result values instead of thrown exceptions. login and
 * extendTokenWithResult both read the access token's middle segment as base64url JSON to get the
 * client id and type, then build LocalClientData from that and both tokens. login and
 * refreshDevice put failures into ResultType with a message prefixed by the exception kind, while
 * extendTokenWithResult maps them onto ExtendTokenResult cases. Only login rethrows
 * CancellationException.
 */
package com.dralerix.shamvpn.data.repository

import com.google.gson.JsonParser
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.data.model.RefreshDeviceRequest
import com.dralerix.shamvpn.data.model.RefreshTokenRequest
import com.dralerix.shamvpn.data.model.ResultType
import com.dralerix.shamvpn.data.model.UserLoginArgs
import com.dralerix.shamvpn.data.network.ApiService
import java.io.IOException
import java.util.Base64
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

class AuthRepository @Inject constructor(private val apiService: ApiService) {
    suspend fun login(
        identifier: String,
        password: String,
        uuid: String
    ): ResultType<LocalClientData> {
        return try {
            val response = apiService.login(
                UserLoginArgs(identifier, password, uuid, LocalDeviceData.DEVICE_TYPE_ANDROID.toUByte())
            )

            // A JWT has the form header.payload.signature, and only index 1 is read, so a token
            // with fewer than two dot-separated parts cannot be decoded. For example, "a.b.c"
            // splits into 3 parts.
            val jwtParts = response.accessToken.split(".")
            if (jwtParts.size < 2) {
                throw Exception("Malformed JWT Token") // This will be caught by Exception block
            }
            // The payload uses the URL-safe base64 alphabet, and this decoder does not need '='
            // padding. Bad input throws IllegalArgumentException, which ends in the generic
            // Exception catch.
            val payload = String(
                Base64.getUrlDecoder().decode(jwtParts[1]), Charsets.UTF_8
            )
            val jwtPayload = JsonParser.parseString(payload).asJsonObject

            // The id arrives as a JSON string and is parsed with toULong. A missing or non-numeric
            // "id" or "type" throws here, and login then reports it as an unexpected exception.
            val data = LocalClientData(
                accessToken = response.accessToken,
                refreshToken = response.refreshToken,
                id = jwtPayload.get("id").asString.toULong(),
                type = jwtPayload.get("type").asInt
            )
            ResultType(isSuccess = true, data = data, errorMessage = null)

        } catch (e: HttpException) {
            // Handle server response errors (4xx, 5xx)
            val errorBody = e.response()?.errorBody()?.string()
            // The server's error body is used when it has text. For example, a 401 with body "bad"
            // gives "HttpException: 401 - bad". Otherwise the status code and the exception's own
            // message are used.
            val message = if (!errorBody.isNullOrBlank()) {
                "HttpException: ${e.code()} - $errorBody"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSuccess = false, data = null, errorMessage = message)
        } catch (e: IOException) {
            // Handle network connection errors (no internet, server unreachable)
            val raw = e.message.orEmpty()
            // A message containing "vpnhost" in any letter case is replaced with a readable
            // connectivity hint. Any other text passes through unchanged.
            val friendly =
                if (raw.contains("vpnhost", ignoreCase = true)) {
                    "Can't communicate with the server. Please check your internet connection"
                } else raw
            ResultType(isSuccess = false, data = null, errorMessage = "IOException: $friendly")
        } catch (e: CancellationException) {
            // A cancelled caller stops here instead of going on with a failure result
            throw e
        } catch (e: Exception) {
            // Handle any other unexpected errors
            ResultType(isSuccess = false, data = null, errorMessage = "Unexpected exception: ${e.message}")
        }
    }

    /**
     * Unlike login, this returns typed outcomes, so callers can tell a rejected refresh token
     * apart from network or other failures.
     */
    suspend fun extendTokenWithResult(refreshToken: String, deviceId: ULong): ExtendTokenResult {
        return try {
            val response = apiService.extendToken(RefreshTokenRequest(refreshToken, deviceId))
            
            val jwtParts = response.accessToken.split(".")
            if (jwtParts.size < 2) {
                // An unreadable new token is reported the same way as a rejected refresh token.
                return ExtendTokenResult.InvalidRefreshToken // Malformed JWT
            }
            val payload = String(
                Base64.getUrlDecoder().decode(jwtParts[1]), Charsets.UTF_8
            )
            val jwtPayload = JsonParser.parseString(payload).asJsonObject

            ExtendTokenResult.Success(
                LocalClientData(
                    accessToken = response.accessToken,
                    refreshToken = response.refreshToken,
                    id = jwtPayload.get("id").asString.toULong(),
                    type = jwtPayload.get("type").asInt
                )
            )
        } catch (e: HttpException) {
            when (e.code()) {
                // Only 400, 401 and 403 mean the refresh token was refused. For example, a 500
                // gives UnknownError.
                400, 401, 403 -> ExtendTokenResult.InvalidRefreshToken
                else -> ExtendTokenResult.UnknownError
            }
        } catch (e: IOException) {
            ExtendTokenResult.NetworkError
        } catch (e: Exception) {
            ExtendTokenResult.UnknownError
        }
    }

    /**
     * On success, the Byte returned by the API is passed through unchanged. Failures build
     * messages the same way as login, except the last catch uses the prefix "Exception:".
     */
    suspend fun refreshDevice(args: RefreshDeviceRequest): ResultType<Byte> {
        return try {
            val response = apiService.refreshDevice(args)
            ResultType(isSuccess = true, data = response, errorMessage = null)
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            val message = if (!errorBody.isNullOrBlank()) {
                "HttpException: ${e.code()} - $errorBody"
            } else {
                "HttpException: ${e.code()} ${e.message}"
            }
            ResultType(isSuccess = false, data = null, errorMessage = message)
        } catch (e: IOException) {
            val raw = e.message.orEmpty()
            val friendly =
                if (raw.contains("vpnhost", ignoreCase = true)) {
                    "Can't communicate with the server. Please check your internet connection"
                } else raw
            ResultType(isSuccess = false, data = null, errorMessage = "IOException: $friendly")
        } catch (e: Exception) {
            ResultType(isSuccess = false, data = null, errorMessage = "Exception: ${e.message}")
        }
    }
}
