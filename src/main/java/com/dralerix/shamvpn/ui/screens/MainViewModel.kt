/*
 * Holds the main screen's state as StateFlows and runs the server calls, storage reads and VPN
 * service start and stop behind it. The startup loaders fetch update info, unread notification and
 * broadcast totals, and a pending rate prompt. Each loader swallows failures, so the UI keeps its
 * last value. toggleVpn is the central path: it first makes sure a device id is registered through
 * handleMissingDeviceId. Then, depending on the shared connection state, it either stops the
 * service or has findFastestServer fetch a country's servers, ping them in parallel and hand the
 * fastest back to start MyVpnService. Callers pass in the error texts, which are surfaced through
 * errorMessage; findFastestServer clears that message when each search starts.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.ApplicationData
import com.dralerix.shamvpn.data.model.ClientRateResponse
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.data.model.RatePromptModel
import com.dralerix.shamvpn.data.model.ResultType
import com.dralerix.shamvpn.data.model.UpsertDeviceRequest
import com.dralerix.shamvpn.data.model.WgServer
import com.dralerix.shamvpn.data.model.WgServerData
import com.dralerix.shamvpn.data.repository.UserApiRepository
import com.dralerix.shamvpn.services.MyVpnService
import com.dralerix.shamvpn.utils.Constants
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Injected through Hilt. vpnStateViewModel is a plain constructor parameter, so it is used only to
 * expose its connection state, and VPN status is read from it rather than tracked here.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val secureStorage: SecureStorage,
    private val userRepo: UserApiRepository,
    vpnStateViewModel: VpnStateViewModel
) : ViewModel() {

    // ── App update state ──────────────────────────────────────────────────────
    private val _appUpdateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val appUpdateState: StateFlow<AppUpdateState> = _appUpdateState.asStateFlow()

    // ── Notification badge count ──────────────────────────────────────────────
    private val _notificationCount = MutableStateFlow(0)
    val notificationCount: StateFlow<Int> = _notificationCount.asStateFlow()

    /**
     * Count of unread broadcasts from the last seven days, filled by loadBroadcastCount.
     */
    private val _broadcastCount = MutableStateFlow(0)
    val broadcastCount: StateFlow<Int> = _broadcastCount.asStateFlow()

    // ── Rate prompts ──────────────────────────────────────────────────────────
    private val _pendingRatePrompt = MutableStateFlow<RatePromptModel?>(null)
    val pendingRatePrompt: StateFlow<RatePromptModel?> = _pendingRatePrompt.asStateFlow()

    val connectionState: StateFlow<VpnConnectionState> = vpnStateViewModel.connectionState

    /**
     * Starts true, so toggleVpn treats the device as registered until handleMissingDeviceId is
     * asked to resolve it and sets this to false.
     */
    private val _isDeviceIdResolved = MutableStateFlow(true)
    val isDeviceIdResolved: StateFlow<Boolean> = _isDeviceIdResolved.asStateFlow()

    /**
     * True only while the coroutine launched by handleMissingDeviceId is running.
     */
    private val _isResolvingDeviceId = MutableStateFlow(false)
    val isResolvingDeviceId: StateFlow<Boolean> =
        _isResolvingDeviceId.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Set to the server chosen by findFastestServer when a connection starts, and reset to null
     * when toggleVpn stops the service.
     */
    private val _selectedWgServer = MutableStateFlow<WgServer?>(null)
    val selectedWgServer: StateFlow<WgServer?> = _selectedWgServer.asStateFlow()

    /**
     * True while findFastestServer fetches and pings servers; its finally block resets it on every
     * outcome.
     */
    private val _isLoadingServers = MutableStateFlow(false)
    val isLoadingServers: StateFlow<Boolean> = _isLoadingServers.asStateFlow()

    /**
     * Re-registers this device with the server and returns the job, so toggleVpn can wait for it.
     * Unless missingDeviceId is 1, it returns null and changes nothing.
     */
    fun handleMissingDeviceId(
        missingDeviceId: Int,
        resolveDeviceIdError: String
    ): Job? {
        if (missingDeviceId != 1) return null
        // Set before the launch so observers see the unresolved, resolving state at once, and so a
        // caller checking after join sees the result of this attempt.
        _isDeviceIdResolved.value = false
        _isResolvingDeviceId.value = true
        return viewModelScope.launch {
            val clientData = secureStorage.getClientData()
            val deviceUUID = secureStorage.getDeviceUUID()
            val subscriptionData = secureStorage.getSubscriptionData()

            // Client data, the UUID and subscription data must all be stored. If any is null the
            // upsert is skipped and the flag stays false, which leads to the error below.
            if (deviceUUID != null && clientData != null && subscriptionData != null) {
                val result = userRepo.upsertMyDevice(
                    UpsertDeviceRequest(
                        uuid = deviceUUID,
                        deviceType = LocalDeviceData.DEVICE_TYPE_ANDROID.toUByte()
                    )
                )
                // The id returned by the upsert is stored with the owner and subscription ids;
                // toggleVpn later reads this record through getDeviceData to start the service.
                if (result.isSuccess && result.data != null) {
                    val localData = LocalDeviceData(
                        deviceId = result.data.id,
                        uuid = deviceUUID,
                        ownerId = clientData.userId,
                        subscriptionId = subscriptionData.id
                    )
                    secureStorage.saveDeviceData(localData)
                    _isDeviceIdResolved.value = true
                }
            }

            // Reached both when a stored value is missing and when the upsert fails or returns no
            // data.
            if (!_isDeviceIdResolved.value) {
                _errorMessage.value = resolveDeviceIdError
            }
            _isResolvingDeviceId.value = false
        }
    }

    /**
     * Fetches ApplicationData (type=1) and compares its build numbers
     * to the current build. Sets [appUpdateState] accordingly.
     */
    fun loadApplicationData() {
        viewModelScope.launch {
            try {
                val result = userRepo.getApplication(releaseType = 1)
                if (result.isSuccess && result.data != null) {
                    checkForUpdate(serverData = result.data)
                }
            } catch (_: Exception) {
                // Non-critical — app continues normally if this fails
            }
        }
    }

    /**
     * The minimum is compared first, so a build below both numbers is a forced update. Example:
     * with minBuild 42 and build 47, version 40 forces an update, 45 offers an optional one, and
     * 47 or higher goes back to Idle.
     */
    private fun checkForUpdate(serverData: ApplicationData) {
        val currentVersionCode = Constants.VERSION_CODE
        val serverMinBuild = serverData.minBuild.toLong()
        val serverLatestBuild = serverData.build.toLong()

        when {
            currentVersionCode < serverMinBuild -> {
                // Current build is below the minimum supported version — force update
                _appUpdateState.value = AppUpdateState.UpdateAvailable(serverData, isForceUpdate = true)
            }
            currentVersionCode < serverLatestBuild -> {
                // A newer build exists but is not mandatory
                _appUpdateState.value = AppUpdateState.UpdateAvailable(serverData, isForceUpdate = false)
            }
            else -> {
                // Also replaces an update offer that an earlier check had set.
                _appUpdateState.value = AppUpdateState.Idle
            }
        }
    }

    /**
     * Opens the Google Play Store listing for this app.
     * Tries market:// scheme first (opens Play Store app), falls back to https://.
     */
    fun openPlayStore(context: Context) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, "market://details?id=${context.packageName}".toUri())
            )
        } catch (_: Exception) {
            // Play Store app not installed — open in browser
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/apps/details?id=${context.packageName}".toUri()
                )
            )
        }
    }

    fun openWebsite(context: Context) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, "https://downloads-site.example/ar/downloads".toUri())
        )
    }

    /** Resets the update state to idle */
    fun dismissUpdate() {
        // A later loadApplicationData call can set an update state again.
        _appUpdateState.value = AppUpdateState.Idle
    }

    fun loadNotificationCount() {
        viewModelScope.launch {
            try {
                // Unread only (is_read 0; -1 would count read ones too). Only the total is read
                // from this result, so the list contents do not matter here.
                val result = userRepo.filterNotifications(0, null, null, null, null, 1)
                if (result.isSuccess) {
                    _notificationCount.value = result.data?.total ?: 0
                }
            } catch (_: Exception) {
                // Silent — badge keeps its previous value
            }
        }
    }

    fun loadBroadcastCount() {
        viewModelScope.launch {
            try {
                // The cutoff is the instant seven days before now, written by Instant.toString as
                // ISO-8601 UTC text.
                val timeline = Instant.now()
                    .minus(7, ChronoUnit.DAYS)
                    .toString()
                val result = userRepo.filterUnreadBroadcastsByTimeline(timeline, null, null, null, null, 1)
                if (result.isSuccess) {
                    // A successful response with no data sets the badge to zero, not to its
                    // previous value.
                    _broadcastCount.value = result.data?.total ?: 0
                }
            } catch (_: Exception) {
                // Silent — badge keeps its previous value
            }
        }
    }

    fun loadRatePrompt() {
        viewModelScope.launch {
            try {
                val result = userRepo.getPendingRatePrompt()
                // A successful response with null data clears any prompt already held.
                if (result.isSuccess) {
                    _pendingRatePrompt.value = result.data
                }
            } catch (_: Exception) {
                // Non-critical — rate prompt simply won't show
            }
        }
    }

    /**
     * Takes every user-facing error text from the caller except the in-progress message below.
     */
    fun toggleVpn(
        context: Context,
        deviceIdResolutionError: String,
        vpnPermissionNeeded: String,
        failedToFetchServersError: String,
        deviceDataNotAvailable: String,
        noResponsiveServers: String,
        missingDeviceId: Int,
        selectedCountry: Int?,
        failedToResolveDeviceId: String
    ) {
        viewModelScope.launch {
            if (!_isDeviceIdResolved.value) {
                // A null job, when missingDeviceId is not 1, skips the wait, so the flag stays
                // false and the error below is shown.
                handleMissingDeviceId(missingDeviceId, failedToResolveDeviceId)?.join()
                if (!_isDeviceIdResolved.value) {
                    _errorMessage.value = deviceIdResolutionError
                    return@launch
                }
            }

            when (connectionState.value) {
                VpnConnectionState.DISCONNECTED, VpnConnectionState.ERROR -> {
                    // Read before the server search so the callback can use it. If it is null, a
                    // server is still searched for and selected before the missing-data error is
                    // set.
                    val deviceData = secureStorage.getDeviceData()

                    // findFastestServer launches its own coroutine, so this launch finishes at
                    // once and the callback runs later, once pinging ends.
                    findFastestServer(
                        selectedCountry = selectedCountry,
                        failedToFetchServersError = failedToFetchServersError,
                        noResponsiveServers = noResponsiveServers
                    ) { bestServer ->
                        if (bestServer != null) {
                            // Set before the permission and device-data checks, so it holds the
                            // chosen server even when the service is not started.
                            _selectedWgServer.value = bestServer

                            if (deviceData != null) {
                                // VpnService.prepare returns an Intent while the user has not
                                // granted VPN consent, and null once they have. Only the null case
                                // starts the service here.
                                val vpnIntent = VpnService.prepare(context)
                                if (vpnIntent != null) {
                                    _errorMessage.value = vpnPermissionNeeded
                                } else {
                                    MyVpnService.startService(
                                        context = context,
                                        configPort = bestServer.configPort,
                                        wireguardPort = bestServer.wirePort,
                                        ip = bestServer.domainName,
                                        ownerId = deviceData.ownerId.toString(),
                                        uuid = deviceData.uuid,
                                        hmac = bestServer.hmac
                                    )
                                }
                            } else {
                                _errorMessage.value = deviceDataNotAvailable
                            }
                        } else {
                            // Whatever error findFastestServer set before passing null is replaced
                            // here by noResponsiveServers.
                            _errorMessage.value = noResponsiveServers
                        }
                    }
                }

                VpnConnectionState.CONNECTED -> {
                    // Stops the service and forgets the chosen server; connectionState is not
                    // written in this method.
                    MyVpnService.stopService(context)
                    _selectedWgServer.value = null
                }

                VpnConnectionState.CONNECTING -> {
                    _errorMessage.value = "Connection already in progress"
                }
            }
        }
    }

    // ── Random country from active servers ───────────────────────────────────
    private suspend fun getRandomCountry(): Int? {
        // Any failure, exception or empty list yields null, which getServersForCountry turns into
        // a failed result.
        return withContext(Dispatchers.IO) {
            try {
                val response = userRepo.getCountriesOfActiveServers()
                if (response.isSuccess && !response.data.isNullOrEmpty()) {
                    response.data.random()
                } else null
            } catch (_: Exception) {
                null
            }
        }
    }

    // ── Servers for any country ───────────────────────────────────────────────
    private suspend fun getServersForCountry(country: Int?): ResultType<List<WgServerData>> {
        return withContext(Dispatchers.IO) {
            if (country != null) {
                userRepo.getServersByCountry(country)
            } else {
                // With no selected country a random active one is used, so repeated calls may pick
                // servers from different countries.
                val random = getRandomCountry()
                if (random != null) {
                    userRepo.getServersByCountry(random)
                } else {
                    // This message reaches the user through result.errorMessage in
                    // findFastestServer.
                    ResultType(isSuccess = false, data = null, "No active countries available")
                }
            }
        }
    }
    /**
     * Reports the chosen server through onResult instead of returning it, because the work runs in
     * its own coroutine. Each branch below ends by calling onResult, with null when no server can
     * be used.
     */
    private fun findFastestServer(
        selectedCountry: Int?,
        failedToFetchServersError: String,
        noResponsiveServers: String,
        onResult: (WgServer?) -> Unit
    ) {
        viewModelScope.launch {
            _isLoadingServers.value = true
            // Clears any earlier error so a stale message does not show during a new search.
            _errorMessage.value = null

            try {
                val result = getServersForCountry(selectedCountry)

                if (result.isSuccess && !result.data.isNullOrEmpty()) {
                    // coroutineScope waits for every ping. Because each ping runs in its own
                    // async, total time is close to the slowest single ping rather than the sum.
                    val servers = coroutineScope {
                        result.data
                            .map { serverData ->
                                async {
                                    val wgServer = WgServer.fromServerData(serverData)
                                    val ping = pingServer(wgServer)
                                    wgServer.copy(ping = ping)
                                }
                            }
                            .awaitAll()
                    }

                    // Failed pings are -1 and dropped. Example: pings of 35, -1 and 12 pick the 12
                    // ms server, while all -1 gives null.
                    val fastest = servers
                        .filter { it.ping >= 0 }
                        .minByOrNull { it.ping }

                    if (fastest != null) {
                        onResult(fastest)
                    } else {
                        _errorMessage.value = noResponsiveServers
                        onResult(null)
                    }
                } else {
                    _errorMessage.value = result.errorMessage ?: failedToFetchServersError
                    onResult(null)
                }
            } catch (e: Exception) {
                // The exception's message is appended after the passed text and a colon.
                _errorMessage.value = "$failedToFetchServersError: ${e.message}"
                onResult(null)
            } finally {
                _isLoadingServers.value = false
            }
        }
    }

    /**
     * The prompt is cleared once the call returns, whatever its result. If the call throws, the
     * prompt stays.
     */
    fun respondToRatePrompt(promptId: Long, responseStatus: Int, rating: Int) {
        viewModelScope.launch {
            try {
                userRepo.respondToRatePrompt(
                    ClientRateResponse(
                        id = promptId,
                        responseStatus = responseStatus,
                        rating = rating,
                        data = null
                    )
                )
                _pendingRatePrompt.value = null
            } catch (_: Exception) { }
        }
    }

    /**
     * Runs the system ping once and returns the round trip in whole milliseconds, or -1 on any
     * failure.
     */
    private suspend fun pingServer(wgServer: WgServer): Long {
        return withContext(Dispatchers.IO) {
            try {
                val process = ProcessBuilder("ping", "-c", "1", wgServer.ip).start()
                try {
                    // Reading to the end of the output blocks until ping closes its output stream.
                    val output = process.inputStream.bufferedReader().use { it.readText() }
                    process.waitFor(2, TimeUnit.SECONDS)
                    // exitValue throws if the process is still running after the wait, and the
                    // outer catch turns that into -1.
                    if (process.exitValue() == 0) {
                        // Example: output containing time=12.7 gives 12.7, truncated to 12. Output
                        // with no match gives -1.
                        val regex = Regex("time=(\\d+(\\.\\d+)?)")
                        regex.find(output)?.groupValues?.get(1)
                            ?.toFloat()
                            ?.toLong()
                            ?: -1
                    } else -1
                } finally {
                    // Ends a ping still running and closes its streams, the error stream included.
                    process.destroy()
                }
            } catch (_: Exception) { -1 }
        }
    }

    fun clearError() { _errorMessage.value = null }
}
