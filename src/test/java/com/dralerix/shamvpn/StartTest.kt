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
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val phone = PhoneRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun firstStartShowsOnboardingWhoseButtonsLeadToLoginAndSignUp() {
        val app = compose.launchApp()

        assertEquals("onboarding?page=0", app.startDestination())
        val notifications = ApplicationProvider.getApplicationContext<MyApplication>()
            .getSystemService(NotificationManager::class.java)
        assertNotNull(notifications!!.getNotificationChannel("shamvpn_ch"))
        compose.onNodeWithText(text(R.string.Onboarding_welcome_title)).assertExists()

        compose.onNodeWithText(text(R.string.Onboarding_btn_login_string)).performClick()
        compose.awaitText(text(R.string.Login_btn_create_account))
        pressBack()
        compose.onNodeWithText(text(R.string.Onboarding_btn_signup_string)).performClick()
        compose.awaitText(text(R.string.AuthAction_title_signup))
    }

    @Test
    fun storedSessionWithValidSubscriptionStartsOnMain() {
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = 30, withDevice = true)

        assertEquals("main?missing=0", compose.launchApp().startDestination())
    }

    @Test
    fun validSubscriptionWithoutDeviceStartsOnMainToRegisterIt() {
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = 30, withDevice = false)
        assertEquals("main?missing=1", compose.launchApp().startDestination())
    }

    @Test
    fun expiredSubscriptionStartsOnTheStore() {
        storeSession(tokenExpiresIn = 3600, subscriptionEndsIn = -1, withDevice = true)
        assertEquals("subscribe", compose.launchApp().startDestination())
    }

    @Test
    fun expiredTokenWhoseRefreshIsRefusedStartsOnLogin() {
        // The stand-in does not know this refresh token, so it refuses the refresh.
        storeSession(tokenExpiresIn = -60, subscriptionEndsIn = 30, withDevice = true)
        assertEquals("login?expiredData=1", compose.launchApp().startDestination())
        runBlocking { assertEquals(null, appSecureStorage().getClientData()) }
    }

    private fun storeSession(tokenExpiresIn: Long, subscriptionEndsIn: Long, withDevice: Boolean) {
        val storage = appSecureStorage()
        val now = LocalDateTime.now()
        runBlocking {
            storage.saveClientData(LocalClientData(accessToken(7, tokenExpiresIn), "unknown-refresh", 7uL, 1))
            storage.saveSubscriptionData(
                ActiveSubscriptionData(3uL, 7uL, 9uL, now.minusDays(1), now.plusDays(subscriptionEndsIn), 2u)
            )
            if (withDevice) storage.saveDeviceData(LocalDeviceData(5uL, "device-uuid", 7uL, 3uL))
        }
    }
}
