/*
 * Drives the app end to end under Robolectric. Accounts are made first through Accounts against
 * phone.backend. Each test then launches MainActivity, finds nodes by their localized labels,
 * clicks and types, and checks both the screen and what SecureStorage holds. PhoneRule must wrap
 * the compose rule, since its stores, backend and thread check have to be in place before any
 * activity starts. Most steps wait through awaitText or awaitMessage, because network answers and
 * snackbars arrive later than the click.
 */
package com.dralerix.shamvpn

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBackUnconditionally
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.utils.IdObfuscator
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log in, sign up and reset with an OTP, settings, language, log out and contact support. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Order 0 makes this the outer rule: its before runs first and its after runs last, around the
     * compose rule.
     */
    @get:Rule(order = 0)
    val phone = PhoneRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The application context, used for strings in a chosen language and for the shadow that
     * records started activities.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun loginChecksTheFormBeforeAskingAndShowsTheErrorForAWrongPassword() {
        val (email, password) = Accounts(phone.backend).signUp()
        openLogin()

        // Each call replaces both fields and presses login. The three attempts differ in one value
        // each, and only the third, well formed one, is answered with the authentication error.
        logIn("not-an-email", password)
        compose.awaitMessage(text(R.string.Login_invalid_email))
        logIn(email, "short12")
        compose.awaitMessage(text(R.string.Login_pass_min_length))
        logIn(email, "wrong-password")
        compose.awaitMessage(text(R.string.Login_auth_error))

        runBlocking { assertNull(appSecureStorage().getClientData()) }
    }

    @Test
    fun anExpiredSessionOpensLoginWithTheExpiredMessage() {
        // The stand-in refuses to refresh a token it never issued.
        runBlocking { appSecureStorage().saveClientData(LocalClientData(accessToken(7, -60), "unknown-refresh", 7uL, 1)) }

        // The stored token for user 7 expired 60 seconds ago and its refresh token is unknown, so
        // this start can only end on the login screen.
        compose.launchApp()
        compose.awaitText(text(R.string.Login_expired_message))
    }

    @Test
    fun loginWithoutSubscriptionStoresTheSessionAndOpensTheStore() {
        val (email, password) = Accounts(phone.backend).signUp()
        openLogin()

        logIn(email, password)
        // Login makes network calls before leaving the screen, hence the longer wait.
        compose.awaitText(text(R.string.Subscribe_choose_your_plan), timeoutMillis = 20_000)

        val storage = appSecureStorage()
        runBlocking {
            // The account has no subscription, so only the client session is stored; neither
            // subscription nor device data is.
            assertNotNull(storage.getClientData())
            assertNull(storage.getSubscriptionData())
            assertNull(storage.getDeviceData())
        }
    }

    @Test
    fun loginWithSubscriptionRegistersTheDeviceOpensMainAndTheNextStartStaysThere() {
        // Signed up and subscribed through the backend before the app starts.
        val (email, password) = subscribedAccount()
        val first = openLogin()

        logIn(email, password)
        compose.awaitText(text(R.string.MainScreen_home), timeoutMillis = 20_000)

        val storage = appSecureStorage()
        runBlocking {
            assertNotNull(storage.getSubscriptionData())
            // The registered device carries the UUID the app made at its first start, which
            // launchApp waited for.
            assertEquals(storage.getDeviceUUID(), storage.getDeviceData()?.uuid)
        }
        first.close()
        // A second start with the stored session goes straight to main. missing=0 goes with device
        // data being present, while MainScreenTest sees missing=1 after clearing it.
        assertEquals("main?missing=0", compose.launchApp().startDestination())
    }

    @Test
    fun signUpWithTheMailedCodeMakesAnAccountThatLogsIn() {
        compose.launchApp()
        button(R.string.Onboarding_btn_signup_string).performClick()
        compose.awaitText(text(R.string.AuthAction_title_signup))
        // A random address, so sign-up never meets an existing account.
        val email = "new${UUID.randomUUID()}@mail.test"

        field(R.string.AuthAction_email).performTextReplacement(email)
        field(R.string.AuthAction_password).performTextReplacement("secret123")
        button(R.string.AuthAction_btn_signup).performClick()
        compose.awaitText(text(R.string.AuthAction_title_otp))
        // A wrong code is refused and the code form stays.
        field(R.string.AuthAction_otp).performTextReplacement("0" + phone.backend.lastOtp(email))
        button(R.string.AuthAction_btn_verify_otp).performClick()
        compose.awaitMessage(text(R.string.AuthAction_error))
        field(R.string.AuthAction_otp).performTextReplacement(phone.backend.lastOtp(email))
        button(R.string.AuthAction_btn_verify_otp).performClick()
        compose.awaitMessage(text(R.string.AuthAction_success))

        // The login form follows the message.
        compose.awaitText(text(R.string.Login_btn_forgot_question))
        // The new account has no subscription, so its login leads to the store.
        logIn(email, "secret123")
        compose.awaitText(text(R.string.Subscribe_choose_your_plan), timeoutMillis = 20_000)
    }

    @Test
    fun resetThePasswordWithTheMailedCodeThenOnlyTheNewOneLogsIn() {
        val (email, oldPassword) = Accounts(phone.backend).signUp()
        openLogin()
        button(R.string.Login_btn_forgot_question).performClick()
        compose.awaitText(text(R.string.AuthAction_title_forgot_pass))

        // An address without an account gets no code.
        field(R.string.AuthAction_email).performTextReplacement("nobody${UUID.randomUUID()}@mail.test")
        field(R.string.AuthAction_new_password).performTextReplacement("newsecret1")
        button(R.string.AuthAction_continue).performClick()
        compose.awaitMessage(text(R.string.AuthAction_error))
        // Only the email is replaced; the new password typed before stays in its field.
        field(R.string.AuthAction_email).performTextReplacement(email)
        button(R.string.AuthAction_continue).performClick()
        compose.awaitText(text(R.string.AuthAction_title_otp))
        field(R.string.AuthAction_otp).performTextReplacement(phone.backend.lastOtp(email))
        button(R.string.AuthAction_btn_verify_otp).performClick()
        compose.awaitMessage(text(R.string.AuthAction_success))

        // Back on the login form it came from.
        compose.awaitText(text(R.string.Login_btn_forgot_question))
        // The old password now fails and the new one logs in.
        logIn(email, oldPassword)
        compose.awaitMessage(text(R.string.Login_auth_error))
        logIn(email, "newsecret1")
        compose.awaitText(text(R.string.Subscribe_choose_your_plan), timeoutMillis = 20_000)
    }

    @Test
    fun settingsCopiesTheEncodedIdsOpensTheStoreAndLogOutClearsTheSession() {
        val (email, password) = subscribedAccount()
        val scenario = openLogin()
        logIn(email, password)
        compose.awaitText(text(R.string.MainScreen_home), timeoutMillis = 20_000)
        // The menu opens once the main screen has loaded its servers.
        val menu = hasText(MENU) and hasClickAction() and isEnabled()
        // Polls the node list rather than using onNode, which would fail at once while the menu is
        // still absent or disabled.
        compose.waitFor(20_000) { compose.onAllNodes(menu).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(menu).performClick()
        button(R.string.Shared_Settings_title).performClick()
        compose.awaitText(text(R.string.Settings_user_info_title))

        val storage = appSecureStorage()
        // Both records exist after a subscribed login; the !! would fail the test otherwise.
        val (client, device) = runBlocking { storage.getClientData()!! to storage.getDeviceData()!! }
        val copyButtons = compose.onAllNodes(hasText(COPY) and hasClickAction())
        // The copy buttons appear once the stored ids have loaded.
        compose.waitFor { copyButtons.fetchSemanticsNodes().size == 2 }
        copyButtons[0].performClick()
        compose.waitFor { clipboardText()?.let(IdObfuscator::decodeId) == client.userId }
        copyButtons[1].performClick()
        compose.waitFor { clipboardText()?.let(IdObfuscator::decodeId) == device.deviceId }

        // The button lies below the visible part of the settings screen, hence the scroll.
        button(R.string.Settings_purchase).performScrollTo().performClick()
        compose.awaitText(text(R.string.Subscribe_choose_your_plan))
        pressBackUnconditionally()
        button(R.string.Settings_btn_log_out).performScrollTo().performClick()
        compose.awaitText(text(R.string.Onboarding_btn_signup_string))
        runBlocking {
            assertNull(storage.getClientData())
            assertNull(storage.getSubscriptionData())
            assertNull(storage.getDeviceData())
        }
        // Nothing is left beneath onboarding: back leaves the app.
        lateinit var activity: MainActivity
        // The activity is captured before the last back so its finishing state can still be read.
        scenario.onActivity { activity = it }
        pressBackUnconditionally()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun choosingEnglishSwitchesStringsAndLayoutDirectionAndLastsToTheNextStart() {
        val first = compose.launchApp()
        openSettingsFromOnboarding()
        // A fresh install is expected to show Arabic, so the title is looked up by its Arabic
        // text.
        val title = compose.onNodeWithText(textIn("ar", R.string.Shared_Settings_title))
        // The root's right edge is the screen width, so width / 2 splits the screen into halves.
        val width = compose.onRoot().getBoundsInRoot().right
        // Right to left: the title sits on the right half.
        assertTrue(title.getBoundsInRoot().left > width / 2)

        // The language entry and the English choice are each found by their text in the language
        // they are shown in at that moment.
        compose.onNode(hasText(textIn("ar", R.string.Settings_select_lang)) and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText(textIn("en", R.string.Settings_lang_en)) and hasClickAction()).performClick()
        compose.awaitText(textIn("en", R.string.Shared_Settings_title))
        // Left to right now: the English title ends in the left half.
        assertTrue(compose.onNodeWithText(textIn("en", R.string.Shared_Settings_title)).getBoundsInRoot().right < width / 2)

        first.close()
        compose.launchApp()
        // The next start still shows English, so the choice was saved and is read again at start.
        compose.awaitText(textIn("en", R.string.Onboarding_btn_signup_string))
    }

    @Test
    fun contactLinksComeFromTheBackendAndOpenMailOrBrowserOrShowTheLaunchError() {
        compose.launchApp()
        openSettingsFromOnboarding()
        button(R.string.Settings_contact_msg).performScrollTo().performClick()
        // The contact details load from the backend, which can take longer.
        compose.awaitText("support@example.com", timeoutMillis = 20_000)

        // The application's shadow queues each activity the app starts, in order.
        val started = shadowOf(app)
        for ((link, intent) in listOf(
            "support@example.com" to Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@example.com")),
            "example_support" to Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support")),
            "+15550100000" to Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"))
        )) {
            compose.onNode(hasText(link) and hasClickAction()).performClick()
            // nextStartedActivity takes the oldest queued intent off the queue, so each click is
            // checked against its own intent.
            val opened = started.nextStartedActivity
            // Action and data are compared, so the mail entry must use SENDTO with a mailto URI
            // and the others VIEW.
            assertEquals(intent.action, opened.action)
            assertEquals(intent.data, opened.data)
        }

        // No app on the phone can open the link.
        started.checkActivities(true)
        // With checkActivities on, starting an activity that nothing resolves throws, and the app
        // answers with its launch error message.
        compose.onNode(hasText("example_support") and hasClickAction()).performClick()
        compose.awaitMessage(text(R.string.Settings_launch_error))
    }

    private fun subscribedAccount(): Pair<String, String> {
        val accounts = Accounts(phone.backend)
        return accounts.signUp().also { (email, password) -> accounts.subscribe(email, password) }
    }

    /**
     * Returns the scenario so tests can close it or reach the activity. It expects onboarding to
     * be the first screen, which holds while no session is stored.
     */
    private fun openLogin() = compose.launchApp().also {
        button(R.string.Onboarding_btn_login_string).performClick()
        compose.awaitText(text(R.string.Login_btn_forgot_question))
    }

    private fun openSettingsFromOnboarding() {
        compose.onNode(hasText(MENU) and hasClickAction()).performClick()
        button(R.string.Shared_Settings_title).performClick()
        compose.awaitText(text(R.string.Settings_lang))
    }

    private fun logIn(email: String, password: String) {
        field(R.string.Login_email).performTextReplacement(email)
        field(R.string.Login_password).performTextReplacement(password)
        button(R.string.Login_btn).performClick()
    }

    /**
     * Requiring the set-text action keeps a label from matching a button or plain text with the
     * same words.
     */
    private fun field(@StringRes label: Int) = compose.onNode(hasSetTextAction() and hasText(text(label)))

    private fun button(@StringRes label: Int) = compose.onNode(hasClickAction() and hasText(text(label)))

    /** A string in the given language, whatever the app shows now. */
    private fun textIn(language: String, @StringRes id: Int): String =
        app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(Locale(language)) })
            .getString(id)

    /**
     * Texts the menu and copy buttons show; nodes are found by matching them.
     */
    private companion object {
        const val MENU = "\uf142"
        const val COPY = "\uf0c5"
    }
}
