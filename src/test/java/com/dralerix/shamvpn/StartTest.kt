/*
 * Robolectric tests of which screen the app opens on at launch, decided by what secure storage
 * holds beforehand and by what the backend answers. Each test seeds storage, either directly
 * through storeSession or after a real sign-up and login in signedInSession. It then launches the
 * app with compose.launchApp and checks the start route, or waits for a screen's text. Together
 * the tests expect these routes: no session gives onboarding, a current session gives main with
 * missing=0, no stored device gives missing=1, an ended subscription gives subscribe, and an
 * expired token whose refresh fails gives login with expiredData=1.
 */
package com.dralerix.shamvpn

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.dralerix.shamvpn.data.model.ActiveSubscriptionData
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Order 0 makes this the outer rule, so the phone is set up before the compose rule starts and
     * is torn down after it ends.
     */
    @get:Rule(order = 0)
    val phone = PhoneRule()

    /**
     * The empty rule launches no activity, so each test seeds storage first and then starts the
     * app itself through launchApp.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun firstStartShowsOnboardingWhoseButtonsLeadToLoginAndSignUp() {
        val app = compose.launchApp()

        // Nothing has been stored yet, so the app has to choose the first onboarding page.
        assertEquals("onboarding?page=0", app.startDestination())
        val notifications = ApplicationProvider.getApplicationContext<MyApplication>()
            .getSystemService(NotificationManager::class.java)
        // The channel must exist right after the first launch, before any notification is posted;
        // the !! throws if the service is not there.
        assertNotNull(notifications!!.getNotificationChannel("shamvpn_ch"))
        compose.onNodeWithText(text(R.string.Onboarding_welcome_title)).assertExists()

        compose.onNodeWithText(text(R.string.Onboarding_btn_login_string)).performClick()
        compose.awaitText(text(R.string.Login_btn_create_account))
        // Going back returns to onboarding, so the sign-up button can be found for the second
        // check.
        pressBack()
        compose.onNodeWithText(text(R.string.Onboarding_btn_signup_string)).performClick()
        compose.awaitText(text(R.string.AuthAction_title_signup))
    }

    @Test
    fun storedSessionWithValidSubscriptionReachesMain() {
        signedInSession(registerThisPhone = true)

        // Token, device and subscription are all current here, so the route reports no missing
        // device.
        assertEquals("main?missing=0", compose.launchApp().startDestination())
        compose.awaitText(text(R.string.MainScreen_connect))
    }

    @Test
    fun deviceTheBackendNoLongerHoldsSendsTheUserToOnboarding() {
        // Device monitoring checks this phone's uuid at once on main; the backend holds another.
        signedInSession(registerThisPhone = false)

        compose.launchApp()
        // The longer wait covers the round trips to the backend that have to finish before this
        // message can appear.
        compose.awaitText(text(R.string.Onboarding_expired_message), timeoutMillis = 20_000)
        compose.onNodeWithText(text(R.string.Onboarding_welcome_title)).assertExists()
    }

    @Test
    fun refusedRefreshOnMainLogsOutToLogin() {
        // A token the backend never issued: its 401 starts a refresh, which the backend refuses.
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = 30, withDevice = true)

        compose.launchApp()
        compose.awaitText(text(R.string.Login_expired_message), timeoutMillis = 20_000)
        // Being logged out also has to clear the stored client data; getClientData is a suspend
        // call, hence runBlocking.
        runBlocking { assertEquals(null, appSecureStorage().getClientData()) }
    }

    @Test
    fun validSubscriptionWithoutDeviceStartsOnMainToRegisterIt() {
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = 30, withDevice = false)
        // Only the device record is left out, and the route reports it as missing=1.
        assertEquals("main?missing=1", compose.launchApp().startDestination())
    }

    @Test
    fun expiredSubscriptionStartsOnTheStore() {
        // With -1 the subscription runs from yesterday to yesterday, so it has ended before launch
        // while the token is still valid.
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = -1, withDevice = true)
        assertEquals("subscribe", compose.launchApp().startDestination())
    }

    @Test
    fun expiredTokenWhoseRefreshIsRefusedStartsOnLogin() {
        // The stand-in does not know this refresh token, so it refuses the refresh.
        storeSession(tokenExpiresIn = -60, subscriptionEndsIn = 30, withDevice = true)
        // The expired token is not used as it stands: the failed refresh shows up on the login
        // route, and the stored client data is cleared.
        assertEquals("login?expiredData=1", compose.launchApp().startDestination())
        runBlocking { assertEquals(null, appSecureStorage().getClientData()) }
    }

    @Test
    fun expiredTokenIsRefreshedAtStart() {
        val accounts = Accounts(phone.backend)
        val (email, password) = accounts.signUp()
        val storage = appSecureStorage()
        val uuid = runBlocking { storage.createDeviceUUID() }
        val (_, refresh, deviceId) = accounts.login(email, password, uuid)
        // This is the same past expiry as in the refused-refresh test, but here the refresh token
        // is the one that login returned.
        val expired = accessToken(1, -60)
        val now = LocalDateTime.now()
        runBlocking {
            storage.saveClientData(LocalClientData(expired, refresh, 1uL, 1))
            storage.saveDeviceData(LocalDeviceData(deviceId.toULong(), uuid, 1uL, 3uL))
            storage.saveSubscriptionData(ActiveSubscriptionData(3uL, 1uL, 9uL, now, now.plusDays(30), 2u))
        }

        // Reaching main shows that the refresh succeeded before the start route was chosen; with a
        // refused refresh the same expired token leads to login instead.
        assertEquals("main?missing=0", compose.launchApp().startDestination())
        val renewed = runBlocking { storage.getClientData()!! }
        // Both tokens have to change, so the refresh replaced the refresh token as well as the
        // access token.
        assertNotEquals(expired, renewed.accessToken)
        assertNotEquals(refresh, renewed.refreshToken)
    }

    /** A signed-up account logged in on this phone (or on another one), with a subscription. */
    private fun signedInSession(registerThisPhone: Boolean) {
        val accounts = Accounts(phone.backend)
        val (email, password) = accounts.signUp()
        val storage = appSecureStorage()
        val uuid = runBlocking { storage.createDeviceUUID() }
        // For another phone, both the login and the stored device record use an id that differs
        // from the one createDeviceUUID gave this phone's storage.
        val loginUuid = if (registerThisPhone) uuid else "another-phone"
        val (access, refresh, deviceId) = accounts.login(email, password, loginUuid)
        val now = LocalDateTime.now()
        runBlocking {
            storage.saveClientData(LocalClientData(access, refresh, 1uL, 1))
            storage.saveDeviceData(LocalDeviceData(deviceId.toULong(), loginUuid, 1uL, 3uL))
            // The subscription starts now and ends in 30 days, so it is current at launch.
            storage.saveSubscriptionData(ActiveSubscriptionData(3uL, 1uL, 9uL, now, now.plusDays(30), 2u))
        }
    }

    private fun storeSession(tokenExpiresIn: Long, subscriptionEndsIn: Long, withDevice: Boolean) {
        val storage = appSecureStorage()
        val now = LocalDateTime.now()
        runBlocking {
            // The refresh token is made up, so any refresh this session needs is refused;
            // tokenExpiresIn is passed to accessToken as its second argument.
            storage.saveClientData(LocalClientData(accessToken(7, tokenExpiresIn), "unknown-refresh", 7uL, 1))
            storage.saveSubscriptionData(
                ActiveSubscriptionData(3uL, 7uL, 9uL, now.minusDays(1), now.plusDays(subscriptionEndsIn), 2u)
            )
            // Without this record the session has no device, which is the case the main?missing=1
            // test relies on.
            if (withDevice) storage.saveDeviceData(LocalDeviceData(5uL, "device-uuid", 7uL, 3uL))
        }
    }
}
