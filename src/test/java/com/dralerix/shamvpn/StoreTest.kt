/*
 * Robolectric tests of the store and payment screens, which drive the Compose UI by its texts and
 * check the results against phone.backend. Most tests sign up a fresh account and log in through
 * the app with logInToStore. buyFirstPlan, checkoutFromTheCart and payByPhone then carry a
 * purchase from plan to invoice, checkout and paid code. Each helper waits for a known text before
 * its next click, so no step runs against the screen just left. A payment only succeeds after the
 * test calls phone.backend.markPaid, so every flow first confirms while unpaid and then again once
 * paid. One test replaces the backend with a MockWebServer, set through a system property, to
 * control the plans response.
 */
package com.dralerix.shamvpn

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.pressBack
import androidx.test.espresso.Espresso.pressBackUnconditionally
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.utils.LanguagePrefs
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * As the outer rule, its setup is finished before the compose rule begins.
     */
    @get:Rule(order = 0)
    val phone = PhoneRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun storeShowsEachPlanWithItsPriceAndNameInTheChosenLanguageAndCountsUnusedCodes() {
        // The code is bought and the language saved before login, so the store's first load
        // already shows the unused-code count and the English plan names.
        logInToStore { email, password ->
            Accounts(phone.backend).paidCode(email, password)
            runBlocking { LanguagePrefs.saveLanguage(ApplicationProvider.getApplicationContext(), "en") }
        }

        // The plans list formats prices with two decimals and the currency, unlike the cart and
        // the checkout, which show a whole amount such as 50000 SYP.
        for (price in listOf("50000.00 SYP", "120000.00 SYP", "500000.00 SYP", "1200000.00 SYP")) {
            compose.awaitText(price)
        }
        compose.onNodeWithText("Single Monthly").assertExists()
        compose.onNodeWithText("Family Yearly").assertExists()
        // The single code bought in the before step shows up as a count of 1.
        compose.awaitText("1")
        // The match needs both the glyph text and a click action, so a node with the same text
        // that cannot be clicked is not pressed; this button leads to the user's QR codes.
        compose.onNode(hasText("\uf029") and hasClickAction()).performClick()
        compose.awaitText(text(R.string.my_qr_codes_title))
    }

    @Test
    fun storeLinksOpenTheirScreensAndBackAtTheRootAsksBeforeExiting() {
        val app = logInToStore()

        for ((link, title) in listOf(
            R.string.store_redeem_code to R.string.activation_title_2,
            R.string.store_pay_invoice to R.string.activation_scan_invoice_qr,
            R.string.store_contact_support to R.string.ContactUsScreen_title,
        )) {
            // The list is scrolled to each link first, since a link may lie below the visible part
            // of the store.
            compose.onNodeWithText(text(link)).performScrollTo().performClick()
            compose.awaitText(text(title))
            pressBack()
            // Waiting for the store title before looking for the next link keeps that search from
            // running against the screen just left.
            compose.awaitText(text(R.string.Subscribe_choose_your_plan))
        }
        // This glyph button opens the menu that holds Settings.
        compose.onNode(hasText("\uf142") and hasClickAction()).performClick()
        compose.onNodeWithText(text(R.string.Shared_Settings_title)).performClick()
        compose.awaitText(text(R.string.Settings_user_info_title))
        pressBack()
        compose.awaitText(text(R.string.Subscribe_choose_your_plan))

        // At the store root the first back press only shows the exit message, and the app stays
        // open.
        pressBack()
        compose.awaitText(text(R.string.Shared_exit_message))
        // Espresso's pressBack throws when the press would leave the app, so this last press,
        // which closes the activity, uses pressBackUnconditionally.
        pressBackUnconditionally()
        app.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun buyNowCreatesAnInvoiceAndOpensItsCheckout() {
        logInToStore()

        buyFirstPlan(promoCode = null)

        // The checkout shows the plan code and a whole amount, while the list showed 50000.00 SYP
        // for the same plan.
        compose.awaitText(text(R.string.checkout_plan, "MONTH-1"))
        compose.awaitText(text(R.string.checkout_amount, "50000 SYP"))
        // Waiting for the first gateway name lets the other two be checked at once.
        compose.awaitText("سيريتل كاش")
        compose.onNodeWithText("إم تي إن كاش").assertExists()
        compose.onNodeWithText("بايميرا").assertExists()
    }

    @Test
    fun promoCodeLowersThePriceAndOneNotValidForThePlanCreatesNoInvoice() {
        logInToStore()

        // This code is refused for the first plan, so no invoice is made and the store stays open,
        // which lets buyFirstPlan run a second time.
        buyFirstPlan(promoCode = "YEAR25")
        compose.awaitMessage(text(R.string.store_failed_create_invoice))
        buyFirstPlan(promoCode = "WELCOME10")
        // 45000 is 50000 less 10 percent, so this code was applied to the invoice.
        compose.awaitText(text(R.string.checkout_amount, "45000 SYP"))
    }

    @Test
    fun addToCartRaisesTheCounterAndTheCartListsTheInvoiceToShareOrPay() {
        logInToStore()

        val uuid = checkoutFromTheCart()

        // 36 characters is the usual hyphenated text form of a UUID: 32 hex digits and 4 hyphens.
        assertEquals(36, uuid.length)
        compose.awaitText(text(R.string.checkout_plan, "MONTH-5"))
        compose.awaitText(text(R.string.checkout_amount, "120000 SYP"))
    }

    @Test
    fun syriatelPaymentIsUnpaidUntilPaidThenConfirmShowsTheActivationQr() {
        logInToStore()
        val uuid = checkoutFromTheCart()

        // The code returned is the one that markPaid produced for this invoice.
        val code = payByPhone("سيريتل كاش", uuid)

        compose.onNodeWithText(text(R.string.checkout_copy_code)).performScrollTo().performClick()
        compose.awaitMessage(text(R.string.checkout_code_copied))
        // The copy action has to put exactly the activation code on the clipboard.
        assertEquals(code, clipboardText())
        compose.onNodeWithText(text(R.string.checkout_open_fullscreen_qr)).performScrollTo().performClick()
        compose.awaitText(text(R.string.qr_display_activation_title))
        compose.onNodeWithText(code).assertExists()
    }

    @Test
    fun mtnPaymentShowsItsOperationNumberAndConfirmsWithItOncePaid() {
        logInToStore()
        val uuid = checkoutFromTheCart()

        payByPhone("إم تي إن كاش", uuid) {
            // Formatting the label with an empty number and matching it as a substring finds the
            // operation number line, whatever number follows.
            compose.awaitText(text(R.string.checkout_operation_number, ""), substring = true)
        }
    }

    @Test
    fun paymeraOpensItsCheckoutPageAndItsStatusLeadsToMyCodesOncePaid() {
        logInToStore()
        buyFirstPlan(promoCode = null)
        compose.awaitText("بايميرا")
        // This gateway needs no phone number or OTP; paying with it instead offers a payment page
        // to open.
        compose.onNodeWithText("بايميرا").performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.checkout_pay_now)).performClick()

        compose.awaitText(text(R.string.checkout_open_payment_page))
        compose.onNodeWithText(text(R.string.checkout_open_payment_page)).performScrollTo().performClick()
        // Robolectric records the activities started from the app context instead of running them,
        // so the browser intent can be read back here.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val url = opened.dataString!!
        // The URL has to be baseUrl followed by checkout/<uuid>; the part after the last slash is
        // the payment uuid that markPaid takes below.
        assertEquals(phone.backend.baseUrl() + "checkout", url.substringBeforeLast('/'))
        compose.onNodeWithText(text(R.string.checkout_completed_payment)).performScrollTo().performClick()
        // Before markPaid, the status check reports the payment as not completed and the checkout
        // stays open.
        compose.awaitMessage("Payment not completed yet. Try again later.")

        val code = phone.backend.markPaid(url.substringAfterLast('/'))
        compose.onNodeWithText(text(R.string.checkout_completed_payment)).performScrollTo().performClick()
        compose.awaitMessage(text(R.string.checkout_payment_successful))
        compose.awaitText(text(R.string.my_qr_codes_title))
        // Once paid, the new code has to be listed on the QR codes screen.
        compose.awaitText(code)
    }

    /** The store shows a plan in SYP when it has that price, else in its first currency; retry reloads. */
    @Test
    fun storePricesPlansInSypElseInTheirFirstCurrencyAndRetriesAfterAnError() {
        // Counts the plans requests, so that the first one can fail and the rest succeed.
        var planCalls = 0
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                // Every other path answers 404, so only the plans request gets data.
                request.url.encodedPath != "/v1/plans" -> MockResponse(404, Headers.headersOf(), "{}")
                // Post-increment: the first call sees 0 and gets the 503 whose message the screen
                // must show; later calls see 1, 2 and so on and get the list.
                planCalls++ == 0 -> MockResponse(503, Headers.headersOf(), """{"message":"plans down"}""")
                else -> MockResponse(200, Headers.headersOf(), "[" + listOf(
                    plan(1, 1, 9, "USD" to "5", "SYP" to "60000"),
                    plan(2, 1, 10, "USD" to "7.5", "EUR" to "7"),
                    plan(3, 1, 9),
                    plan(4, -1, 9, "SYP" to "1"),
                ).joinToString(",") + "]")
            }
        }
        server.start()
        try {
            // Set before launchApp, so the app's calls go to this server instead of phone.backend.
            System.setProperty("shamvpn.api.base_url", server.url("/").toString())
            // With a stored token and no subscription, the app is expected to open on the plans
            // list, which requests /v1/plans.
            runBlocking { appSecureStorage().saveClientData(LocalClientData(accessToken(7, 3600), "refresh", 7uL, 1)) }
            compose.launchApp()

            // The first response is the 503, so the error text must contain its message.
            compose.awaitText("plans down", substring = true)
            compose.onNodeWithText(text(R.string.retry)).performClick()
            // Plan 1 has USD and SYP and is shown in SYP as 60000.00. Plan 2 has USD and EUR but
            // no SYP, so it is shown in its first currency, with 7.5 written as 7.50 USD.
            compose.awaitText("60000.00 SYP")
            compose.onNodeWithText("7.50 USD").assertExists()
            // Only plans 1 and 2 get a button: plan 3 has no price and plan 4 has status -1.
            assertEquals(2, compose.onAllNodesWithText(text(R.string.SubHubScreen_get_started)).fetchSemanticsNodes().size)
        } finally {
            // The server is closed in finally, so it stops even when an assertion fails.
            server.close()
        }
    }

    /**
     * Builds one entry of the plans response: the Plan object and its CurrencyPrices. Amounts are
     * written unquoted as JSON numbers, so plan(2, 1, 10, "USD" to "7.5") ends in
     * "CurrencyPrices":[{"Currency":"USD","OriginalAmount":7.5}]. With no prices the array is
     * empty.
     */
    private fun plan(id: Int, status: Int, flags: Int, vararg prices: Pair<String, String>) =
        """{"Plan":{"id":$id,"code":"P$id","name":"P$id","name_ar":"P$id","duration_days":30,"devices_num":1,""" +
            """"status":$status,"flags":$flags,"created_at":"2026-01-01T00:00:00","deleted_at":null},"CurrencyPrices":[""" +
            prices.joinToString(",") { (currency, amount) -> """{"Currency":"$currency","OriginalAmount":$amount}""" } + "]}"

    /**
     * Pays the open checkout's invoice with a phone gateway: the first confirm gets the stand-in's
     * unpaid answer; the second, after the payment is marked paid, the activation QR. Returns the code.
     */
    private fun payByPhone(gateway: String, uuid: String, afterInitiate: () -> Unit = {}): String {
        compose.awaitText(gateway)
        compose.onNodeWithText(gateway).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.checkout_phone_number)).performTextInput("0912345678")
        compose.onNodeWithText(text(R.string.checkout_pay_now)).performClick()
        compose.awaitText(text(R.string.checkout_enter_otp))
        afterInitiate()
        compose.onNodeWithText(text(R.string.checkout_otp_code)).performTextInput("1234")
        compose.onNodeWithText(text(R.string.checkout_confirm_payment)).performClick()
        compose.awaitMessage("payment not completed", substring = true)
        // After the failed confirm, the OTP prompt has to close before Pay now is pressed again,
        // which starts the payment a second time.
        compose.waitFor { compose.onAllNodesWithText(text(R.string.checkout_enter_otp)).fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText(text(R.string.checkout_pay_now)).performClick()
        compose.awaitText(text(R.string.checkout_enter_otp))
        // The payment is marked paid between the second initiate and its confirm; the OTP is not
        // typed again for that confirm.
        val code = phone.backend.markPaid(uuid)
        compose.onNodeWithText(text(R.string.checkout_confirm_payment)).performClick()
        compose.awaitText(text(R.string.checkout_activation_qr_ready))
        compose.awaitText(code)
        return code
    }

    /**
     * Adds the second plan to the cart, opens the cart from its counter, reads the invoice uuid
     * where the cart shares it, and opens the invoice's checkout. Returns the uuid.
     */
    private fun checkoutFromTheCart(): String {
        compose.awaitText("120000.00 SYP")
        // Index 1 is the second plan's button, the one priced at 120000.
        compose.onAllNodesWithText(text(R.string.store_add_to_cart))[1].performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.shared_skip)).performClick()
        compose.awaitText(text(R.string.store_added_to_cart))
        // The cart counter now counts the one invoice added.
        compose.awaitText("1")
        // The cart is opened by the clickable node with this glyph.
        compose.onNode(hasText("\uf07a") and hasClickAction()).performClick()

        compose.awaitText("MONTH-5")
        // The cart writes its amount as the label, a colon and the whole amount, for example
        // 120000 SYP.
        compose.onNodeWithText("${text(R.string.cart_amount)}: 120000 SYP").assertExists()
        compose.onNodeWithText(text(R.string.cart_pending)).assertExists()
        compose.onNodeWithText(text(R.string.cart_share)).performClick()
        compose.awaitText(text(R.string.qr_display_invoice_title))
        // The shared text has the form INV_<uuid>, and the first Text entry of the matching node
        // is read.
        val shared = compose.onNode(hasText("INV_", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        pressBack()
        compose.awaitText(text(R.string.cart_pay_now))
        compose.onNodeWithText(text(R.string.cart_pay_now)).performClick()
        compose.awaitText(text(R.string.checkout_invoice_summary))
        // removePrefix leaves only the uuid: INV_ followed by 36 characters gives those 36
        // characters.
        return shared.removePrefix("INV_")
    }

    private fun buyFirstPlan(promoCode: String?) {
        compose.awaitText("50000.00 SYP")
        // Index 0 is the first plan's button, priced at 50000.
        compose.onAllNodesWithText(text(R.string.SubHubScreen_get_started))[0].performScrollTo().performClick()
        // The promo step opens for every purchase; skip goes on without a code.
        compose.awaitText(text(R.string.store_apply_promo))
        if (promoCode == null) {
            compose.onNodeWithText(text(R.string.shared_skip)).performClick()
        } else {
            compose.onNodeWithText(text(R.string.store_enter_promo)).performTextInput(promoCode)
            compose.onNodeWithText(text(R.string.shared_apply)).performClick()
        }
    }

    /** Signs up a new user (then [before], e.g. a purchase), and logs in through the app to the store. */
    private fun logInToStore(before: (String, String) -> Unit = { _, _ -> }): ActivityScenario<MainActivity> {
        val (email, password) = Accounts(phone.backend).signUp()
        before(email, password)
        // Logs in through the app's own screens with the new credentials; the returned scenario
        // lets a test check the activity afterwards.
        val app = compose.logIn(email, password)
        // A new account has no subscription, so the login has to end on the store.
        compose.awaitText(text(R.string.Subscribe_choose_your_plan))
        return app
    }
}
