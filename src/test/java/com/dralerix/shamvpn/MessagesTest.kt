/*
 * Drives the notifications and broadcasts screens through the real UI under Robolectric: paging,
 * filter chips, read and unread toggles, and the counts on main's badges. Each test creates a
 * subscribed account through Accounts on PhoneRule's backend, logs in with compose.logIn and taps
 * an icon on main. Every list load is asynchronous, so the tap and toggle helpers wait for the
 * screen to settle before the test asserts. Expected titles come from the seeded numbering through
 * notification and broadcast, and index 0 of the notifications list is the payment's.
 */
package com.dralerix.shamvpn

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Notifications and broadcasts, opened from the main screen's bell and bullhorn. The stand-in
 * seeds each new account with 24 unread notifications (#1 newest, #9 within the last week; the
 * subscription's payment adds a newer 25th) and 18 visible unread broadcasts (#1 newest, #7
 * within the last week).
 */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    /**
     * Order 0 places this rule outside the compose rule, so its setup runs first and its teardown
     * runs last.
     */
    @get:Rule(order = 0)
    val phone = PhoneRule()

    /**
     * This rule launches no activity itself; it only finds and drives the composition of the
     * activity that logIn starts.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun notificationsListLoadsMoreUntilTheLastPage() {
        openFromMain(BELL)
        // Index 0 is the payment's notification, which is newer than the seeded ones, so its title
        // shows at the top.
        compose.awaitText(notification(0))
        compose.onNodeWithText(notification(1)).assertExists()
        compose.onNodeWithText("الرسالة رقم 1 لحسابك.").assertExists()

        // 20 a page: the next brings the last 5, and no more is offered.
        list().performScrollToNode(hasText(text(R.string.load_more)))
        // The first page holds list rows 0 to 19 (the payment plus #1 to #19), so the second page
        // begins at #20.
        compose.onNodeWithText(text(R.string.load_more)).performClick()
        compose.awaitText(notification(20))
        // Row 24 is notification #24, the last of the 25. Scrolling to it first matters because
        // shows() only finds rows that have been composed near the viewport.
        list().performScrollToIndex(24)
        compose.onNodeWithText(notification(24)).assertExists()
        assertFalse(shows(text(R.string.load_more)))
    }

    @Test
    fun notificationFiltersShowOnlyUnreadReadOrRecentOnesOrTheEmptyState() {
        openFromMain(BELL)
        compose.awaitText(notification(0))
        // A new account has every notification unread, so the read filter starts with the
        // empty-state text.
        tap(text(R.string.read))
        compose.awaitText(text(R.string.no_notifications))
        tap(text(R.string.all))
        compose.awaitText(notification(0))
        markFirst(read = true)

        tap(text(R.string.unread))
        compose.waitFor { !shows(notification(0)) && shows(notification(1)) }
        // No row under the unread filter offers mark-as-unread, so every row shown is unread.
        assertFalse(shows(text(R.string.mark_as_unread)))

        tap(text(R.string.read))
        // Only the payment's notification was marked read, so it is the only row under the read
        // filter.
        compose.waitFor { shows(notification(0)) && !shows(notification(1)) }

        // The payment's notification and #1 to #9 are within the last week.
        tap(text(R.string.all))
        tap(text(R.string.last_week))
        // Under the last-week filter the list holds 10 rows, #0 to #9. That is fewer than a
        // 20-item page, so no load-more button may follow.
        compose.awaitText(notification(1))
        list().performScrollToIndex(9)
        assertTrue(shows(notification(9)))
        assertFalse(shows(notification(10)) || shows(text(R.string.load_more)))
    }

    @Test
    fun markingANotificationReadThenUnreadChangesItAndTheBadge() {
        // The badge starts at 25: the 24 seeded unread notifications plus the payment's.
        openFromMain(BELL, badge = "25")
        compose.awaitText(notification(0))
        markFirst(read = true)
        pressBack()
        // The badge is on main, so going back is what shows the count drop from 25 to 24.
        compose.awaitText("24")

        compose.onNodeWithText(BELL).performClick()
        // A mark-as-unread button on reopening shows that the read state was kept on the server,
        // not only in the closed screen.
        compose.awaitText(text(R.string.mark_as_unread))
        markFirst(read = false)
        pressBack()
        compose.awaitText("25")
    }

    @Test
    fun broadcastsListShowsTheChosenLanguageAndLoadsMoreUntilTheLastPage() {
        // saveLanguage runs inside runBlocking, so the preference is written before the app
        // launches and the app starts in English.
        runBlocking { LanguagePrefs.saveLanguage(ApplicationProvider.getApplicationContext(), "en") }
        openFromMain(BULLHORN)
        // In English the titles read "Service update #n" instead of the Arabic text that
        // broadcast(n) builds.
        compose.awaitText("Service update #1")
        // #1 has no Arabic body; the English one shows.
        compose.onNodeWithText("Broadcast number 1 to all users.").assertExists()
        assertFalse(shows(broadcast(1)))

        // 15 a page: the next brings the last 3, and no more is offered.
        list().performScrollToNode(hasText(text(R.string.load_more)))
        compose.onNodeWithText(text(R.string.load_more)).performClick()
        compose.awaitText("Service update #16")
        // The list starts at broadcast #1 at index 0, so 15 + 3 = 18 rows end at index 17, which
        // is #18.
        list().performScrollToIndex(17)
        compose.onNodeWithText("Service update #18").assertExists()
        assertFalse(shows(text(R.string.load_more)))
    }

    @Test
    fun broadcastFiltersShowOnlyUnreadReadOrRecentUnreadOnes() {
        openFromMain(BULLHORN)
        compose.awaitText(broadcast(1))
        // Broadcast rows use a different mark-read label, so it is passed explicitly.
        markFirst(read = true, markRead = R.string.Broadcasts_mark_read)

        tap(text(R.string.unread))
        compose.waitFor { !shows(broadcast(1)) && shows(broadcast(2)) }
        assertFalse(shows(text(R.string.mark_as_unread)))

        // The time filter comes with the unread filter: #2 to #7 started within the last week.
        tap(text(R.string.last_week))
        compose.waitFor { !shows(text(R.string.load_more)) && shows(broadcast(2)) }
        // With #1 read, the unread recent rows are #2 to #7 at indexes 0 to 5, and #8 is too old
        // to appear.
        list().performScrollToIndex(5)
        assertTrue(shows(broadcast(7)))
        assertFalse(shows(broadcast(8)))

        tap(text(R.string.read))
        // Only #1 was marked read, so it is the one broadcast that the read filter shows.
        compose.waitFor { shows(broadcast(1)) && !shows(broadcast(2)) }
    }

    @Test
    fun markingABroadcastReadThenUnreadChangesItAndTheBadge() {
        // The expected badge of 7 equals the unread broadcasts of the last week (#1 to #7), not
        // all 18 seeded.
        openFromMain(BULLHORN, badge = "7")
        compose.awaitText(broadcast(1))
        markFirst(read = true, markRead = R.string.Broadcasts_mark_read)
        pressBack()
        compose.awaitText("6")

        compose.onNodeWithText(BULLHORN).performClick()
        compose.awaitText(text(R.string.mark_as_unread))
        markFirst(read = false, markRead = R.string.Broadcasts_mark_read)
        pressBack()
        compose.awaitText("7")
    }

    @Test
    fun leavingMainWhileItsDeviceCheckRunsDoesNotSendTheUserToOnboarding() {
        val app = logIn()
        // What leaving main for the bell does to device monitoring, while its check is on the wire.
        app.onActivity {
            // ViewModelProvider on the activity returns the activity's own instance, so these
            // calls act on the live monitoring.
            val viewModel = ViewModelProvider(it)[MainActivityViewModel::class.java]
            viewModel.stopDeviceMonitoring()
            viewModel.startDeviceMonitoring()
            viewModel.stopDeviceMonitoring()
        }
        // Waiting for idle lets any navigation caused by the stopped check finish before the
        // screen is inspected.
        compose.waitForIdle()
        assertTrue(shows(BELL))
        assertFalse(shows(text(R.string.Onboarding_welcome_title)))
    }

    /** Logs in through the app and opens [icon] on main once it shows [badge]. */
    private fun openFromMain(icon: String, badge: String? = null) {
        logIn()
        // Waiting for the badge confirms its starting count and lets main settle before the tap.
        badge?.let { compose.awaitText(it) }
        compose.onNodeWithText(icon).performClick()
    }

    /** Signs up and subscribes a new user, and logs in through the app until main shows. */
    private fun logIn(): ActivityScenario<MainActivity> {
        val accounts = Accounts(phone.backend)
        val (email, password) = accounts.signUp()
        // The subscription is created before login, so the login ends on main, which this helper
        // waits for through the bell icon.
        accounts.subscribe(email, password)
        val app = compose.logIn(email, password)
        // The longer timeout covers login plus main's first loads.
        compose.awaitText(BELL, timeoutMillis = 20_000)
        return app
    }

    /** Marks the first item read (or unread) and waits for its button to turn. */
    private fun markFirst(read: Boolean, markRead: Int = R.string.Notifications_mark_read) {
        val from = text(if (read) markRead else R.string.mark_as_unread)
        val to = text(if (read) R.string.mark_as_unread else markRead)
        // The helper counts the target label before clicking and waits for that count to grow,
        // instead of waiting for the label to appear, because other rows may already show it. For
        // example, unmarking #0 when the other visible rows already show mark-read only passes
        // once one more mark-read button appears.
        val before = compose.onAllNodesWithText(to).fetchSemanticsNodes().size
        compose.onAllNodesWithText(from)[0].performClick()
        compose.waitFor { compose.onAllNodesWithText(to).fetchSemanticsNodes().size > before }
    }

    /** Taps the (first) filter chip with this label and waits for its load to end. */
    private fun tap(label: String) {
        // Chips are matched only while enabled. Waiting until an enabled one exists again means
        // the load started by the tap has ended.
        val enabledChip = hasText(label) and isEnabled()
        compose.onAllNodes(enabledChip)[0].performClick()
        compose.waitFor { compose.onAllNodes(enabledChip).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * This checks for exact whole-text matches at this moment, without waiting, so callers wrap it
     * in waitFor when the screen may still change.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * This finds the one scrollable lazy list on screen. onNode fails if there is none or more
     * than one.
     */
    private fun list() = compose.onNode(hasScrollToIndexAction())

    /** Seeded notification #[n], or (0) the newer one the subscription's payment added. */
    private fun notification(n: Int) =
        if (n == 0) "تم استلام الدفعة" else listOf("مرحبا", "نصيحة الأسبوع", "تنبيه أمني", "تذكير بالفاتورة")[(n - 1) % 4] + " رقم $n"

    private fun broadcast(n: Int) = "تحديث الخدمة رقم $n"

    /**
     * These glyph strings are the text of main's two icon buttons, so the buttons are found by
     * text.
     */
    private companion object {
        const val BELL = "\uf0f3"
        const val BULLHORN = "\uf0a1"
    }
}
