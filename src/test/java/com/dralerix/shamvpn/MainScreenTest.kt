/*
 * Checks the main screen after a subscribed user logs in through the app: device registration at
 * start, country choice, connecting and disconnecting the tunnel, config reuse, a refused device,
 * badges and the forced update dialog. The VPN service does not run by itself here. A test waits
 * until the app asks Android to start it, then PhoneHost.runServices runs it, and ShadowGoBackend
 * reports the tunnel that is up. Expected values are read straight from the backend with api,
 * using the access token the app stored, and from the node with nodeConfig, signed as the app
 * signs.
 */
package com.dralerix.shamvpn

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.dralerix.shamvpn.data.model.LocalDeviceData
import com.dralerix.shamvpn.stubs.PhoneHost
import com.dralerix.shamvpn.stubs.ShadowGoBackend
import com.dralerix.shamvpn.ui.screens.MainViewModel
import com.dralerix.shamvpn.ui.screens.VpnConnectionState
import com.dralerix.shamvpn.utils.Constants
import com.dralerix.shamvpn.utils.HmacUtils
import com.dralerix.shamvpn.utils.getCountryName
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.wireguard.config.Config
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule(order = 0)
    val phone = PhoneRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val http = OkHttpClient()
    /**
     * The running scenario, set by logIn and replaced after a relaunch; vpnState reads through it.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    /**
     * The user gave the VPN consent the app asks for at its start (Robolectric's default: not
     * given). No tunnel is left up by an earlier test: Robolectric runs no resetter of a shadow
     * named in robolectric.properties, and services still running are never destroyed.
     */
    @Before
    fun freshPhone() {
        ShadowVpnService.setPrepareResult(null)
        ShadowGoBackend.reset()
    }

    @Test
    fun missingDeviceIsRegisteredAndStored() {
        logIn(subscribedUser())
        // The stored device data is lost; the next start registers this device again.
        app.close()
        // With the scenario closed, the device record is removed so the next start finds it
        // missing.
        runBlocking { appSecureStorage().clearDeviceData() }
        app = compose.launchApp()
        // missing=1 marks a start whose device record is gone.
        assertEquals("main?missing=1", app.startDestination())

        // Main registers the device again and stores the result.
        compose.waitFor { runBlocking { appSecureStorage().getDeviceData() } != null }
        val storage = appSecureStorage()
        val device = runBlocking { storage.getDeviceData()!! }
        // single fails unless the account lists this UUID exactly once, so the device was not
        // registered twice.
        val mine = api("v1/user/device/mine").asJsonObject["elements"].asJsonArray.map { it.asJsonObject }
            .single { it["device_uuid"].asString == device.uuid }
        assertEquals(runBlocking { storage.getDeviceUUID() }, device.uuid)
        // The backend's ids arrive as Long and are turned into ULong to compare with the stored
        // fields.
        assertEquals(mine["device_id"].asLong.toULong(), device.deviceId)
        assertEquals(mine["client_id"].asLong.toULong(), device.ownerId)
        assertEquals(runBlocking { storage.getSubscriptionData()!!.id }, device.subscriptionId)
        // Connect is usable again once the device is back.
        compose.onNode(hasText(text(R.string.MainScreen_connect)) and hasClickAction()).assertIsEnabled()
    }

    @Test
    fun chosenCountryShowsOnMain() {
        newUserOnMain()
        compose.awaitText(text(R.string.MainScreen_vpn_status_all_countries))
        compose.onNodeWithText(text(R.string.MainScreen_selectCountries)).performClick()
        // The name the app shows for country id 6, the same id the store must hold afterwards.
        val france = getCountryName(6, true)!!
        compose.awaitText(france)
        compose.onNodeWithText(france).performClick()
        // After this click the status names the country and id 6 is stored.
        compose.onNodeWithText("\uf061").performClick()

        compose.awaitText(text(R.string.MainScreen_vpn_status_specific_country, france))
        assertEquals(6, runBlocking { appSecureStorage().getSelectedCountry() })
    }

    @Test
    fun connectBringsUpTheTunnelWithTheConfigTheNodeMadeForThisDevice() {
        // Saved before login so the app uses country 5 on its first connect.
        runBlocking { appSecureStorage().saveSelectedCountry(5) }
        newUserOnMain()
        connect()

        // The tunnel that is up must equal the config the node hands this device now.
        assertEquals(nodeConfig(), activeConfig())
        val names = api("v1/user/server/wg/country/5?limit=10&offset=0").asJsonArray.map { it.asJsonObject["name"].asString }
        val country = getCountryName(5, true)!!
        // The connected line names a server and the country; any of the first ten listed servers
        // passes.
        assertTrue(names.any { compose.onAllNodesWithText(text(R.string.MainScreen_vpn_status_connected_detail, it, country)).fetchSemanticsNodes().isNotEmpty() })
        val notifications = ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)!!
        // single also fails unless exactly one notification is posted.
        assertEquals("shamvpn_ch", shadowOf(notifications).allNotifications.single().channelId)
    }

    @Test
    fun disconnectTakesTheTunnelDown() {
        newUserOnMain()
        connect()

        disconnect()

        compose.awaitText(text(R.string.MainScreen_disconnected), substring = true)
        // The shadow reports no tunnel once it is down.
        assertNull(ShadowGoBackend.activeConfig())
        assertEquals(VpnConnectionState.DISCONNECTED, vpnState())
    }

    @Test
    fun storedConfigIsReusedUntilTheNodeRestarts() {
        newUserOnMain()
        val storage = appSecureStorage()
        connect()
        val first = runBlocking { storage.getWireGuardConfig()!! }
        val firstConfig = activeConfig()

        disconnect()
        connect()
        // A second connect leaves both the stored config and the tunnel unchanged.
        assertEquals(first, runBlocking { storage.getWireGuardConfig() })
        assertEquals(firstConfig, activeConfig())

        disconnect()
        // After a node restart the stored config no longer matches, and the next connect stores
        // and brings up the node's new one.
        phone.backend.restartNode()
        connect()
        assertNotEquals(first, runBlocking { storage.getWireGuardConfig() })
        assertNotEquals(firstConfig, activeConfig())
        assertEquals(nodeConfig(), activeConfig())
    }

    @Test
    fun aDeviceTheAccountDoesNotHoldLeavesError() {
        newUserOnMain()
        val storage = appSecureStorage()
        // Device data left from another device: the node refuses to make a config for it.
        runBlocking { storage.saveDeviceData(storage.getDeviceData()!!.copy(uuid = UUID.randomUUID().toString())) }

        // The app asks Android to start the service; peekNextStartedService leaves that request
        // queued for PhoneHost.runServices.
        compose.onNodeWithText(text(R.string.MainScreen_connect)).performClick()
        compose.waitFor(20_000) { shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedService() != null }
        PhoneHost.runServices()
        compose.waitFor { vpnState() == VpnConnectionState.ERROR }
        // The service stopped itself; Android destroys it.
        PhoneHost.runServices()

        compose.waitForIdle()
        assertEquals(VpnConnectionState.ERROR, vpnState())
        assertNull(ShadowGoBackend.activeConfig())
        compose.onNode(hasText(text(R.string.MainScreen_connect)) and hasClickAction()).assertIsEnabled()
    }

    @Test
    fun badgesShowTheUnreadTotalsAndOpenTheirLists() {
        newUserOnMain()
        // Seven days back, written into the query in ISO-8601 form by Instant.toString.
        val since = Instant.now().minus(7, ChronoUnit.DAYS)
        val broadcasts = api("v1/user/broadcast/unread-timeline?start_after=$since&limit=1").asJsonObject["total"].asInt
        // The unread count in that week must be at least 1 and below the total of all broadcasts:
        // with a total of 5, only 1 to 4 pass.
        assertTrue(broadcasts in 1 until api("v1/user/broadcast/filter?limit=1").asJsonObject["total"].asInt)
        val unread = unreadNotifications()
        // Both badges show their numbers as plain text.
        compose.awaitText("$unread")
        compose.awaitText("$broadcasts")

        // The node with this glyph text opens the notification list.
        compose.onNodeWithText("\uf0f3").performClick()
        compose.awaitText(text(R.string.Notifications_mark_read))
        // Marks the first item and waits until the backend counts one unread fewer.
        compose.onAllNodesWithText(text(R.string.Notifications_mark_read))[0].performClick()
        compose.waitFor { unreadNotifications() == unread - 1 }
        pressBack()
        // Back on main, the badge shows the lowered count.
        compose.awaitText("${unread - 1}")
        compose.onNodeWithText("\uf0a1").performClick()
        compose.awaitText(text(R.string.Broadcasts_title))
    }

    @Test
    fun forcedUpdateShowsTheForcedDialog() {
        // Both build numbers sit above the app's own VERSION_CODE, by two and by one; finally puts
        // back 2 and 1 even when an assertion fails.
        phone.backend.setAppBuild(Constants.VERSION_CODE + 2, Constants.VERSION_CODE + 1)
        try {
            newUserOnMain()
            compose.awaitText(text(R.string.update_required_title))
            // A forced update offers no skip button.
            compose.onNodeWithText(text(R.string.skip)).assertDoesNotExist()

            compose.onNodeWithText(text(R.string.update_website)).performClick()
            // The website button starts a VIEW intent, and the dialog stays after it.
            val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://downloads-site.example/ar/downloads", opened.dataString)
            compose.onNodeWithText(text(R.string.update_required_title)).assertExists()
        } finally {
            phone.backend.setAppBuild(2, 1)
        }
    }

    /** A new user with a paid subscription logs in through the app and answers the rate prompt. */
    private fun newUserOnMain() {
        logIn(subscribedUser())
        // A new user sees the rate prompt on main. Later dismisses it, and the wait makes sure it
        // is gone before the test goes on.
        compose.awaitText(text(R.string.RateUs_title))
        compose.onNodeWithText(text(R.string.RateUs_later)).performClick()
        compose.waitFor { compose.onAllNodesWithText(text(R.string.RateUs_title)).fetchSemanticsNodes().isEmpty() }
    }

    private fun subscribedUser(): Pair<String, String> {
        val accounts = Accounts(phone.backend)
        return accounts.signUp().also { (email, password) -> accounts.subscribe(email, password) }
    }

    private fun logIn(user: Pair<String, String>) {
        val (email, password) = user
        // AppTestSupport's logIn launches the app, so app always holds the newest scenario.
        app = compose.logIn(email, password)
        compose.awaitText(text(R.string.MainScreen_home), timeoutMillis = 20_000)
    }

    private fun connect() {
        compose.onNodeWithText(text(R.string.MainScreen_connect)).performClick()
        // Waits for the app's request to start the service, then runs it; CONNECTED and the
        // disconnect label follow.
        compose.waitFor(20_000) { shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedService() != null }
        PhoneHost.runServices()
        compose.waitFor(20_000) { vpnState() == VpnConnectionState.CONNECTED }
        compose.awaitText(text(R.string.MainScreen_disconnect))
    }

    private fun disconnect() {
        compose.onNodeWithText(text(R.string.MainScreen_disconnect)).performClick()
        // Idle first, so the stop request made by the click is queued before the services run.
        compose.waitForIdle()
        PhoneHost.runServices()
        compose.awaitText(text(R.string.MainScreen_connect))
    }

    /** The state every screen and the service share (VpnStateViewModel is a singleton). */
    private fun vpnState(): VpnConnectionState {
        lateinit var state: VpnConnectionState
        // onActivity runs synchronously on the main thread, so state is set before it returns.
        app.onActivity { state = ViewModelProvider(it)[MainViewModel::class.java].connectionState.value }
        return state
    }

    /**
     * limit=1 keeps the reply small; only its total is read.
     */
    private fun unreadNotifications() = api("v1/user/notification/filter?is_read=0&limit=1").asJsonObject["total"].asInt

    /** GET on the backend stand-in as the logged-in app. */
    private fun api(path: String): JsonElement {
        // Uses the app's stored session; the !! fails when no one is logged in.
        val token = runBlocking { appSecureStorage().getClientData()!!.accessToken }
        val request = Request.Builder().url(phone.backend.baseUrl() + path).header("Authorization", "Bearer $token").build()
        return http.newCall(request).execute().use { JsonParser.parseString(it.body.string()) }
    }

    /** The tunnel that is up, as wg-quick text (Config's keys don't compare by value). */
    private fun activeConfig(): String? = ShadowGoBackend.activeConfig()?.toWgQuickString()

    /** The config the node holds for the app's stored device, asked of it the way the app asks. */
    private fun nodeConfig(): String {
        val device: LocalDeviceData = runBlocking { appSecureStorage().getDeviceData()!! }
        // The first country and its first server, as returned by the backend.
        val country = api("v1/user/server/wg/countries").asJsonArray.first().asInt
        val server = api("v1/user/server/wg/country/$country?limit=10&offset=0").asJsonArray.first().asJsonObject
        // Timestamp in seconds and a fresh nonce; they are signed with the server's hmac key over
        // the payload HmacUtils builds from owner, UUID, timestamp and nonce.
        val timestamp = System.currentTimeMillis() / 1000
        val nonce = HmacUtils.generateNonce()
        val owner = device.ownerId.toString()
        val body = mapOf(
            "client_id" to owner, "device_uuid" to device.uuid, "timestamp" to timestamp, "nonce" to nonce,
            "signature" to HmacUtils.generateSignature(
                HmacUtils.generatePayload(owner, device.uuid, timestamp, nonce), server["hmac"].asString
            )
        )
        // The node's config endpoint, built from the server's domain_name and cfg_port.
        val url = "https://${server["domain_name"].asString}:${server["cfg_port"].asInt}/vpn/v1/public/config"
        val request = Request.Builder().url(url)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType())).build()
        val answer = http.newCall(request).execute().use { JsonParser.parseString(it.body.string()).asJsonObject }
        // The whole answer is the failure message, so a refusal shows what the node said.
        assertTrue(answer.toString(), answer["success"].asBoolean)
        // client_config is Base64 text of a WireGuard config, parsed and written back as wg-quick
        // text so it compares with activeConfig.
        return Config.parse(Base64.getDecoder().decode(answer["client_config"].asString).inputStream()).toWgQuickString()
    }
}
