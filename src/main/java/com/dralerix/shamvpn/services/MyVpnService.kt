/*
 * Runs an Android foreground service that brings up a WireGuard tunnel through GoBackend, using a
 * config taken from a node's HTTPS API. Callers use startService, which packs the server address,
 * ports and credentials into intent extras. onStartCommand copies them into fields and, only while
 * DISCONNECTED, launches connectWireGuard on an IO scope. That method reuses a stored config while
 * it is unexpired and the node's server_info matches the stored copy; otherwise it fetches a
 * signed config and stores it with fresh server info. Each state change goes both to a private
 * flow and to the injected view model.
 */
package com.dralerix.shamvpn.services

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.ui.screens.VpnConnectionState
import com.dralerix.shamvpn.ui.screens.VpnStateViewModel
import com.dralerix.shamvpn.utils.HmacUtils
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.AndroidEntryPoint
import jakarta.inject.Inject
import java.time.Instant
import java.util.Base64
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@AndroidEntryPoint
class MyVpnService : Hilt_MyVpnService() {

    @Inject
    lateinit var vpnStateViewModel: VpnStateViewModel
    @Inject
    lateinit var secureStorage: SecureStorage

    /**
     * Holds server_id and start_time exactly as the server_info endpoint returns them; startTime
     * is later parsed as an ISO-8601 instant.
     */
    data class ServerInfo(val serverId: String, val startTime: String)

    /**
     * Set before the backend is asked to raise the tunnel, so teardown can still bring it down if
     * that request throws.
     */
    private var tunnel: WireGuardTunnel? = null
    private lateinit var backend: Backend
    /**
     * The service's own copy of the state; onStartCommand uses it to refuse a second connect, and
     * onDestroy uses it to tell whether the run failed.
     */
    private val internalState = MutableStateFlow(VpnConnectionState.DISCONNECTED)
    private var configPort: Int = 0
    private var wireGuardPort: Int = 0
    /**
     * Assigned only in onStartCommand, before any coroutine that reads them is launched.
     */
    private lateinit var serverIp: String
    private lateinit var ownerId: String
    private lateinit var deviceId: String
    private lateinit var hmac: String
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the whole scope is cancelled
     * in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        private const val NOTIFICATION_ID = 1
        // 24 h × 60 min × 60 s × 1000 = 86,400,000 ms, added to the current time when a fresh
        // config is saved.
        private const val CONFIG_VALIDITY_MS = 24 * 60 * 60 * 1000L

        // Shared by every service instance through the companion; it keeps up to 5 idle
        // connections for 1 minute.
        private val httpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(5, 1, TimeUnit.MINUTES))
                .build()
        }

        @Volatile
        private var instance: MyVpnService? = null

        // Ports arrive as UShort and are stored as Int extras, because Intent has no unsigned
        // type; every UShort value up to 65535 fits in an Int unchanged.
        fun startService(
            context: Context,
            configPort: UShort,
            wireguardPort: UShort,
            ip: String,
            ownerId: String,
            uuid: String,
            hmac: String
        ) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, MyVpnService::class.java).apply {
                    putExtra("SERVER_IP", ip)
                    putExtra("CONFIG_PORT", configPort.toInt())
                    putExtra("WIRE_PORT", wireguardPort.toInt())
                    putExtra("OWNER_ID", ownerId)
                    putExtra("DEVICE_ID", uuid)
                    putExtra("HMAC", hmac)
                }
            )
        }

        // Stopping the service leads to onDestroy, which brings the tunnel down.
        fun stopService(context: Context) {
            context.stopService(Intent(context, MyVpnService::class.java))
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Each service instance gets its own backend, used for both raising and lowering the
        // tunnel.
        backend = GoBackend(this)
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent goes to the run branch, which stops the service. With START_STICKY, the
        // system restarts a killed service with a null intent when no start commands are pending.
        return intent?.let {
            configPort = it.getIntExtra("CONFIG_PORT", 0)
            wireGuardPort = it.getIntExtra("WIRE_PORT", 0)
            // Missing extras become "" or port 0 instead of leaving lateinit fields unset.
            serverIp = it.getStringExtra("SERVER_IP") ?: ""
            ownerId = it.getStringExtra("OWNER_ID") ?: ""
            deviceId = it.getStringExtra("DEVICE_ID") ?: ""
            hmac = it.getStringExtra("HMAC") ?: ""
            // Called before any work starts, as startForegroundService requires.
            startForeground(NOTIFICATION_ID, createNotification())

            if (internalState.value == VpnConnectionState.DISCONNECTED) {
                // Set here, not only in the coroutine, so a start command that arrives before it
                // runs already sees a connection being set up.
                internalState.value = VpnConnectionState.CONNECTING
                serviceScope.launch {
                    startWireGuardConnection()
                }
            }
            START_STICKY
        } ?: run {
            stopSelf()
            START_NOT_STICKY
        }
    }


    /**
     * Check if we should use cached configuration or fetch new one
     */
    private suspend fun shouldUseCachedConfig(): Boolean = withContext(Dispatchers.IO) {
        try {
            // With no stored server info the answer is false, so a fresh config is fetched.
            val cachedInfo = secureStorage.getServerInfo() ?: return@withContext false
            val (cachedServerId, cachedStartTime) = cachedInfo

            // Fetch current server info
            val currentInfo = fetchServerInfo()

            // The cache is reused only for the same server_id and a start time no later than the
            // stored one. A node that restarted reports a later start_time, which forces a
            // refetch.
            currentInfo.serverId == cachedServerId &&
                    !isStartTimeNewer(currentInfo.startTime, cachedStartTime)

        } catch (e: Exception) {
            // If we can't fetch server info, assume cached config is still valid
            true
        }
    }

    /**
     * Fetch server information from the VPN server
     */
    private suspend fun fetchServerInfo(): ServerInfo = withContext(Dispatchers.IO) {
        val url = "https://$serverIp:$configPort/vpn/v1/public/server_info"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // execute blocks the calling thread, which is why the call sits inside
        // withContext(Dispatchers.IO).
        val response = httpClient.newCall(request).execute()

        // The body is closed here because it is never read on this path; on success, string()
        // reads the body and closes it.
        if (!response.isSuccessful) {
            response.close()
            throw IllegalStateException("Failed to fetch server info: HTTP ${response.code}")
        }

        val json = JSONObject(response.body.string())

        // getBoolean throws JSONException when "success" is absent, and that exception propagates
        // to the caller like the HTTP failures.
        if (!json.getBoolean("success")) {
            throw IllegalStateException("Server info request failed")
        }

        ServerInfo(
            serverId = json.getString("server_id"),
            startTime = json.getString("start_time")
        )
    }

    /**
     * Compare ISO 8601 timestamps to check if currentStartTime is newer
     */
    private fun isStartTimeNewer(currentStartTime: String, cachedStartTime: String): Boolean {
        return try {
            // Instant.parse accepts UTC text such as "…T10:00:00Z"; any parse failure returns true
            // and so causes a refetch.
            val current = Instant.parse(currentStartTime)
            val cached = Instant.parse(cachedStartTime)
            current.isAfter(cached)
        } catch (e: Exception) {
            // If we can't parse timestamps, assume current is newer (fetch new config)
            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A failed connection stops the service itself; the main screen keeps ERROR then.
        val failed = internalState.value == VpnConnectionState.ERROR
        serviceScope.cancel()
        instance = null
        // Runs under runBlocking, not serviceScope, because the scope was just cancelled.
        runBlocking {
            stopWireGuardConnection()
        }
        internalState.value = VpnConnectionState.DISCONNECTED
        // Leaving the view model untouched after a failure keeps ERROR on screen.
        if (!failed) vpnStateViewModel.updateState(VpnConnectionState.DISCONNECTED)
    }


    // Start WireGuard connection
    private suspend fun startWireGuardConnection() = withContext(Dispatchers.IO) {
        connectWireGuard(this@MyVpnService)
    }

    /**
     * Fetch WireGuard configuration from the server
     */
    suspend fun fetchWireGuardConfig(): String = withContext(Dispatchers.IO) {
        // The timestamp is in seconds. The JSON body sends the same owner, device, timestamp and
        // nonce values that went into the signed payload.
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = HmacUtils.generateNonce()

        val payload = HmacUtils.generatePayload(
            ownerId = ownerId,
            deviceId = deviceId,
            timestamp = timestamp,
            nonce = nonce
        )

        val signature = HmacUtils.generateSignature(payload, hmac)

        val jsonBody = JSONObject().apply {
            put("client_id", ownerId)
            put("device_uuid", deviceId)
            put("timestamp", timestamp)
            put("nonce", nonce)
            put("signature", signature)
        }

        val requestBody = jsonBody.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        val url = "https://$serverIp:$configPort/vpn/v1/public/config"
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        val response = httpClient.newCall(request).execute()

        // The status, reason and body text end up in the exception message, which
        // connectWireGuard's catch does not read.
        if (!response.isSuccessful) {
            val errorBody = response.body.string()
            throw IllegalStateException("HTTP ${response.code}: ${response.message}- ${errorBody}")
        }

        val json = JSONObject(response.body.string())

        if (!json.getBoolean("success")) {
            throw IllegalStateException("Server error: ${json.getString("message")}")
        }

        // Returned still Base64-encoded; connectWireGuard decodes it.
        json.getString("client_config")
    }

    /**
     * Brings the tunnel up. The stored config is reused while the node has not restarted and the
     * config has not expired; otherwise a new one is fetched and stored with the node's server
     * info. The node sends the config as standard Base64 of its wg-quick text. Any failure ends in
     * ERROR and stops the service.
     */
    private suspend fun connectWireGuard(context: Context) {
        // CONNECTING is set again here so the view model also receives it.
        updateState(VpnConnectionState.CONNECTING)
        try {
            val cached = secureStorage.getWireGuardConfig()
            // Short-circuiting means the network check runs only for a stored, unexpired config.
            // Example: a config saved at time T expires at T + 86,400,000; one hour later, second
            // > now still holds.
            val encodedConfig = if (cached != null && cached.second > System.currentTimeMillis() &&
                shouldUseCachedConfig()
            ) {
                cached.first
            } else {
                // The config is saved before server info is fetched, so if that second call fails,
                // the new config is already stored while the run still ends in ERROR.
                val fresh = fetchWireGuardConfig()
                secureStorage.saveWireGuardConfig(fresh, System.currentTimeMillis() + CONFIG_VALIDITY_MS)
                val info = fetchServerInfo()
                secureStorage.saveServerInfo(info.serverId, info.startTime)
                fresh
            }
            // The basic decoder rejects line breaks and non-alphabet characters, and the resulting
            // IllegalArgumentException ends in ERROR.
            val configText = String(Base64.getDecoder().decode(encodedConfig), Charsets.UTF_8)
            val config = Config.parse(configText.byteInputStream())
            val newTunnel = WireGuardTunnel(context.getString(R.string.app_name))
            tunnel = newTunnel
            // setState returns the state the backend reached; anything other than UP is treated as
            // failure.
            if (backend.setState(newTunnel, Tunnel.State.UP, config) != Tunnel.State.UP) {
                throw IllegalStateException("Tunnel did not come up")
            }
            updateState(VpnConnectionState.CONNECTED)
        } catch (e: Exception) {
            updateState(VpnConnectionState.ERROR)
            // stopSelf leads to onDestroy, which sees ERROR and skips the DISCONNECTED update to
            // the view model.
            stopSelf()
        }
    }

    /**
     * Keeps the private flow and the view model in step for every state the connect path reports.
     */
    private fun updateState(state: VpnConnectionState) {
        internalState.value = state
        vpnStateViewModel.updateState(state)
    }

    // Stop WireGuard Connection
    private suspend fun stopWireGuardConnection() = withContext(Dispatchers.IO) {
        try {
            // Going DOWN needs no config, so null is passed.
            tunnel?.let { backend.setState(it, Tunnel.State.DOWN, null) }
        } catch (e: Exception) {
            // Errors while bringing the tunnel down are ignored
        } finally {
            tunnel = null
            internalState.value = VpnConnectionState.DISCONNECTED
        }
    }

    /**
     * Create Notification for the foreground running
     */
    private fun createNotification(): Notification = NotificationCompat.Builder(this, "shamvpn_ch")
        .setContentTitle(getString(R.string.MyVpn_notification_title_running))
        .setContentText(getString(R.string.MyVpn_notification_running))
        .setSmallIcon(R.drawable.foreground)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setOngoing(true)
        .build()

    /**
     * Minimal WireGuard Tunnel
     */
    class WireGuardTunnel(
        private var name: String,
        private val onStateChanged: ((Tunnel.State) -> Unit)? = null
    ) : Tunnel {
        var state: Tunnel.State = Tunnel.State.DOWN
            private set
        override fun getName(): String = name
        // Called by the backend on state changes. The optional listener is invoked as well, though
        // connectWireGuard constructs the tunnel without one.
        override fun onStateChange(newState: Tunnel.State) {
            state = newState
            onStateChanged?.invoke(newState)
        }
    }
}
