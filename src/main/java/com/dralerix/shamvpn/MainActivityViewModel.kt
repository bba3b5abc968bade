package com.dralerix.shamvpn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.data.model.RefreshDeviceRequest
import com.dralerix.shamvpn.data.repository.AuthRepository
import com.dralerix.shamvpn.data.repository.ExtendTokenResult
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Base64
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class MainActivityViewModel @Inject constructor(
    private val secureStorage: SecureStorage,
    private val authRepo: AuthRepository
) :
    ViewModel() {

    /**
     * Stays Loading until determineStartDestination publishes a destination.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    // Navigate to onboarding when device becomes invalid during runtime
    private val _navigateToOnboarding = MutableStateFlow(false)
    val navigateToOnboarding: StateFlow<Boolean> = _navigateToOnboarding.asStateFlow()
    private val _deviceUuid = MutableStateFlow<String?>(null)

    private var deviceMonitoringJob: Job? = null

    init {
        // Ensure uuid presence and initialize immediately without blocking UI
        viewModelScope.launch {
            // initializeUuid launches its own coroutine and returns at once, so
            // determineStartDestination does not wait for the UUID.
            initializeUuid()
            determineStartDestination()
        }
    }

    fun retryInitialization() {
        viewModelScope.launch {
            determineStartDestination()
        }
    }

    private fun initializeUuid() {
        viewModelScope.launch {
            var uuid: String? = null

            // Try to get UUID with a few quick attempts (total ~300ms)
            for (attempt in 1..3) {
                uuid = secureStorage.getDeviceUUID()
                if (uuid != null) break

                if (attempt < 3) {
                    delay(150) // 150ms delay between attempts
                }
            }

            // If still no UUID, create one immediately
            if (uuid == null) {
                uuid = secureStorage.createDeviceUUID()
            }

            _deviceUuid.value = uuid
        }
    }

    // Menentukan start destination berdasarkan data yang tersedia
    suspend fun determineStartDestination() {
        _authState.value = AuthState.Loading

        try {
            val localClientData = secureStorage.getClientData()
            val subscriptionData = secureStorage.getSubscriptionData()
            val deviceData = secureStorage.getDeviceData()
            var effectiveClientData = localClientData
            // Only stored client data with an expired or unreadable access token attempts a
            // refresh; null client data goes straight to onboarding below.
            if (localClientData != null && !isTokenValid(localClientData)) {
                // Access token invalid/expired — try refresh only if refresh token is stored
                val refreshed = tryRefreshIfExpired(localClientData, deviceData)
                when (refreshed) {
                    true -> {
                        // Refreshed successfully — continue with fresh access token
                        effectiveClientData = secureStorage.getClientData()
                    }

                    false -> {
                        // Refresh token invalid/expired or unavailable — logout and go to login
                        clearAllSensitiveData()
                        _authState.value = AuthState.Ready("login?expiredData=1")
                        return
                    }

                    null -> {
                        // Network/unknown error — keep existing access token and continue normal flow, without clearing data
                        effectiveClientData = localClientData
                    }
                }
            }
            val startDestination = when {
                // Belum ada credentials sama sekali
                effectiveClientData == null -> {
                    clearAllSensitiveData()
                    "onboarding?page=0"
                }
                // Masih ada subscription valid -> langsung ke main
                subscriptionData != null && subscriptionData.endTime >= LocalDateTime.now(ZoneOffset.UTC) -> {
                    if (deviceData == null) {
                        secureStorage.clearDeviceData()
                        "main?missing=1"
                    } else {
                        "main?missing=0"
                    }
                }

                // Subscription expired - hapus data subscription & device, ke halaman subscribe
                else -> {
                    secureStorage.clearSubscriptionData()
                    secureStorage.clearDeviceData()
                    "subscribe"
                }
            }

            _authState.value = AuthState.Ready(startDestination)
        } catch (e: Exception) {
            // Jika ada error, fallback ke onboarding dan bersihkan data sensitif
            clearAllSensitiveData()
            _authState.value = AuthState.Error("Failed to initialize: ${e.message}")

            // Tetap set Ready state agar aplikasi bisa dimulai
            _authState.value = AuthState.Ready("onboarding?page=0")
        }
    }

    // Start periodic device monitoring
    fun startDeviceMonitoring() {
        // Prevent multiple monitoring jobs
        if (deviceMonitoringJob?.isActive == true) {
            return
        }

        deviceMonitoringJob = viewModelScope.launch {
            var firstCheck = true
            // After the immediate first check, each round waits 15 * 60 * 1000 = 900,000 ms.
            while (isActive) {
                // Wait 15 minutes before next check (except first check which is immediate)
                if (!firstCheck) {
                    delay(15 * 60 * 1000) // 15 minutes in milliseconds
                }
                firstCheck = false

                if (!isActive) break

                try {
                    // Get device UUID from state
                    val deviceUuid = _deviceUuid.value
                    if (deviceUuid.isNullOrBlank()) {
                        // No device UUID - navigate to onboarding
                        _navigateToOnboarding.value = true
                        break
                    }

                    // Check device status
                    val refreshDeviceRequest = RefreshDeviceRequest(deviceUuid)
                    val refreshDeviceResult =
                        authRepo.refreshDevice(args = refreshDeviceRequest)

                    if (refreshDeviceResult.isSuccess) {
                        // No data: stop monitoring and navigate to onboarding
                        val data: Byte = refreshDeviceResult.data as Byte? ?: break
                        if (data < 0) {
                            // Device is no longer valid, stop monitoring and navigate to onboarding
                            _navigateToOnboarding.value = true
                            break
                        }
                    }

                } catch (e: Exception) {
                    // Ignore transient errors to avoid unintended navigation
                }
            }
            // Reached after every break, including a null refresh result. A job stopped when the
            // user leaves main (its check then fails with the cancellation) does not navigate.
            if (isActive) _navigateToOnboarding.value = true
        }
    }

    // Stop device monitoring
    fun stopDeviceMonitoring() {
        deviceMonitoringJob?.cancel()
        // Clearing the reference lets the next startDeviceMonitoring launch a fresh job.
        deviceMonitoringJob = null
    }

    fun resetNavigateToOnboarding() {
        _navigateToOnboarding.value = false
    }

    private suspend fun tryRefreshIfExpired(
        localClientData: LocalClientData,
        deviceData: LocalDeviceData?
    ): Boolean? {
        // A blank refresh token or a missing device id returns false, which the caller handles
        // like a rejected token by clearing data and routing to login.
        val refreshToken = localClientData.refreshToken.takeIf { it.isNotBlank() } ?: return false
        val deviceId = deviceData?.deviceId ?: return false

        // Three outcomes: true means fresh client data was saved, false means the refresh token
        // was rejected or no token or device id is stored, and null means a network or unknown
        // error where the stored session is kept.
        return when (val res = authRepo.extendTokenWithResult(refreshToken, deviceId)) {
            is ExtendTokenResult.Success -> {
                secureStorage.saveClientData(res.data)
                true
            }

            is ExtendTokenResult.InvalidRefreshToken -> false
            is ExtendTokenResult.NetworkError -> null
            is ExtendTokenResult.UnknownError -> null
        }
    }

    private suspend fun clearAllSensitiveData() {
        secureStorage.clearClientData()
        secureStorage.clearSubscriptionData()
        secureStorage.clearDeviceData()
    }

    // Simple JWT token check
    fun isTokenValid(authData: LocalClientData?): Boolean {
        if (authData == null) return false

        return try {
            val token = authData.accessToken
            val parts = token.split(".")
            // A JWT has exactly three dot-separated parts, and the payload is the second.
            if (parts.size != 3) return false

            // Decode payload
            val payload = String(Base64.getUrlDecoder().decode(parts[1]))
            val json = JsonParser.parseString(payload).asJsonObject

            // Check expiration
            val exp = json.get("exp").asLong
            // exp is in seconds since the epoch, so milliseconds are divided by 1000. With exp
            // 1000, time 999 is valid and 1000 is expired.
            val currentTime = System.currentTimeMillis() / 1000

            currentTime < exp  // true if token is still valid
        } catch (e: Exception) {
            // Bad base64, bad JSON or a missing exp all count as an invalid token, which leads to
            // a refresh attempt.
            false
        }
    }
}
