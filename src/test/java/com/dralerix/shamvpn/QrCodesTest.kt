/*
 * Tests the store's code flows end to end: redeeming typed codes, scanning invoice QR codes
 * through a camera shadow, the My QR codes list, and copying, sharing and saving a code card. Each
 * test signs up through Accounts on PhoneRule's backend and sets server state directly (paid code,
 * invoice, activation, payment) before logging in and driving the Compose UI. Results are read
 * back from app storage, the clipboard, the shadow application's started activities and the
 * MediaStore rows that a save inserts. The phone rule is ordered outside the compose rule, so it
 * is in place before any activity launches.
 */
package com.dralerix.shamvpn

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dralerix.shamvpn.stubs.ShadowPhoneCamera
import com.dralerix.shamvpn.utils.generateQrBitmap
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class QrCodesTest {
    @get:Rule(order = 0)
    val phone = PhoneRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so each use reads the application of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun typedPaidCodeActivatesASubscriptionAndOpensMain() {
        val (email, password) = Accounts(phone.backend).signUp()
        // The account has no subscription at login, so compose.logIn ends in the store. paidCode
        // buys a code on the backend for that account.
        val code = Accounts(phone.backend).paidCode(email, password)
        loginToStore(email, password)

        redeem(code)

        // The main screen's connect button only shows once the redeemed code has activated a
        // subscription.
        compose.awaitText(text(R.string.MainScreen_connect), timeoutMillis = 20_000)
        val storage = appSecureStorage()
        // main?missing=1 registers this device for the new subscription.
        compose.waitFor { runBlocking { storage.getDeviceData() } != null }
        runBlocking {
            // The stored device must point at the subscription id that activation stored.
            assertEquals(storage.getSubscriptionData()!!.id, storage.getDeviceData()!!.subscriptionId)
        }
    }

    @Test
    fun unknownTypedCodeShowsTheRefusal() {
        val (email, password) = Accounts(phone.backend).signUp()
        loginToStore(email, password)

        redeem("NO-SUCH-CODE")

        // The refusal is matched as a substring because the message carries text around it.
        compose.awaitText("unknown code", substring = true)
        runBlocking { assertEquals(null, appSecureStorage().getSubscriptionData()) }
    }

    @Test
    fun scannedInvoiceQrOpensItsCheckoutAndAnActivationQrIsRefusedThere() {
        // Granting the camera permission up front lets the scanner open without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (email, password) = Accounts(phone.backend).signUp()
        val invoice = Accounts(phone.backend).createInvoice(email, password)
        loginToStore(email, password)
        compose.onNodeWithText(text(R.string.store_pay_invoice)).performScrollTo().performClick()
        compose.awaitText(text(R.string.activation_invoice_description))

        // An activation code QR shown on the invoice scanner must be rejected with the wrong-QR
        // message.
        ShadowPhoneCamera.showPicture(generateQrBitmap("SOME-ACTIVATION-CODE", 400)!!)
        // The scanner takes codes again once the message is gone.
        compose.awaitMessage(text(R.string.activation_wrong_invoice_qr))

        // The camera keeps sending frames; the scanner takes one once it is ready again.
        val invoiceQr = generateQrBitmap("INV_" + invoice["uuid"].asString, 400)!!
        val checkout = text(R.string.checkout_invoice_number, invoice["id"].asLong)
        compose.waitFor(20_000) {
            val opened = compose.onAllNodesWithText(checkout).fetchSemanticsNodes().isNotEmpty()
            // Each pass that has not yet reached checkout shows the picture again. Any failure
            // from showPicture is ignored, so retries go on until the 20-second limit.
            if (!opened) runCatching { ShadowPhoneCamera.showPicture(invoiceQr) }
            opened
        }
    }

    @Test
    fun myQrCodesListsThePaidCodeAsAvailableThenAsUsed() {
        val (email, password) = Accounts(phone.backend).signUp()
        val code = Accounts(phone.backend).paidCode(email, password)
        loginToStore(email, password)
        // The button whose text is this glyph opens the My QR codes list.
        compose.onNodeWithText("\uf029").performClick()
        compose.awaitText(code)
        compose.onNodeWithText(text(R.string.qr_ready_to_activate)).assertExists()

        // Redeemed elsewhere (another phone of the same account).
        Accounts(phone.backend).activate(email, password, code)
        compose.onNodeWithText(text(R.string.qr_filter_used)).performClick()
        compose.awaitText(text(R.string.qr_used))
        compose.onNodeWithText(code).assertExists()
        compose.onNodeWithText(text(R.string.qr_filter_available)).performClick()
        // The only code is now used, so the available filter shows its empty-state text.
        compose.awaitText(text(R.string.no_available_qr_codes))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCodeCardCopiesTheCodeAndSavesItsCardAsPng() {
        val (email, password) = Accounts(phone.backend).signUp()
        val code = Accounts(phone.backend).paidCode(email, password)
        loginToStore(email, password)
        compose.onNodeWithText("\uf029").performClick()
        compose.awaitText(code)

        compose.onNodeWithText(text(R.string.qr_copy_code)).performScrollTo().performClick()
        compose.awaitMessage(text(R.string.qr_code_copied))
        assertEquals(code, clipboardText())

        val png = assertSavesPng("ACT") { compose.onNodeWithText(text(R.string.qr_display_save_gallery)).performScrollTo().performClick() }
        // The title sits in its own row under the logo: the gap between them holds no ink.
        val card = BitmapFactory.decodeByteArray(png, 0, png.size)
        val dp = app.resources.displayMetrics.density
        // inkRows counts the pixel rows between two dp offsets that hold any pixel with luminance
        // below 0.5, ignoring a 40 dp margin on each side. At density 1, the first check spans
        // rows 89 to 103 and the second spans rows 104 to 131.
        fun inkRows(fromDp: Int, toDp: Int) = ((fromDp * dp).toInt() until (toDp * dp).toInt()).count { y ->
            ((40 * dp).toInt() until card.width - (40 * dp).toInt()).any { x -> Color.luminance(card.getPixel(x, y)) < 0.5f }
        }
        assertEquals(0, inkRows(24 + 64 + 1, 24 + 64 + 16))
        assertTrue(inkRows(24 + 64 + 16, 24 + 64 + 16 + 28) > 0)
    }

    @Test
    fun fullScreenQrCopiesSharesAndSavesTheCode() {
        val (email, password) = Accounts(phone.backend).signUp()
        val invoice = Accounts(phone.backend).createInvoice(email, password)["uuid"].asString
        loginToStore(email, password)
        // The cart's invoice is paid at checkout; the paid checkout's QR card opens it full screen.
        compose.onNode(hasText("\uf07a") and hasClickAction()).performClick()
        compose.awaitText(text(R.string.cart_pay_now))
        compose.onNodeWithText(text(R.string.cart_pay_now)).performClick()
        compose.awaitText("سيريتل كاش")
        compose.onNodeWithText("سيريتل كاش").performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.checkout_phone_number)).performTextInput("0912345678")
        compose.onNodeWithText(text(R.string.checkout_pay_now)).performClick()
        compose.awaitText(text(R.string.checkout_enter_otp))
        // markPaid returns the activation code and runs before the OTP is confirmed, so the
        // confirmed checkout shows this code.
        val code = phone.backend.markPaid(invoice)
        compose.onNodeWithText(text(R.string.checkout_otp_code)).performTextInput("1234")
        compose.onNodeWithText(text(R.string.checkout_confirm_payment)).performClick()
        compose.awaitText(text(R.string.checkout_open_fullscreen_qr))
        compose.onNodeWithText(text(R.string.checkout_open_fullscreen_qr)).performScrollTo().performClick()
        compose.awaitText(text(R.string.qr_display_activation_title))

        compose.onNodeWithText(text(R.string.qr_display_copy)).performScrollTo().performClick()
        compose.awaitMessage(text(R.string.qr_display_copied))
        assertEquals(code, clipboardText())

        // Skips what was started before (the launch, MainActivity's permission request).
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        compose.onNodeWithText(text(R.string.qr_display_share)).performScrollTo().performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer APIs, but it still reads the chooser's
        // wrapped intent here.
        @Suppress("DEPRECATION")
        assertEquals(code, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // The full-screen card saves through the same gallery path as the code card.
        assertSavesPng("ACT") { compose.onNodeWithText(text(R.string.qr_display_save_gallery)).performScrollTo().performClick() }
    }

    private fun loginToStore(email: String, password: String) {
        compose.logIn(email, password)
        // The plans are in: the store's layout no longer moves under a click.
        compose.awaitText(text(R.string.store_add_to_cart), timeoutMillis = 20_000)
    }

    /** From the store: redeem a code, typed by hand. */
    private fun redeem(code: String) {
        // The redeem button may lie below the plans, so it is scrolled into view first.
        compose.onNodeWithText(text(R.string.store_redeem_code)).performScrollTo().performClick()
        compose.awaitText(text(R.string.activation_enter_manually))
        // Choosing manual entry reveals the text field labelled with the activation code label.
        compose.onNodeWithText(text(R.string.activation_enter_manually)).performClick()
        compose.onNodeWithText(text(R.string.activation_code_label)).performTextInput(code)
        compose.onNodeWithText(text(R.string.activation_activate_button)).performClick()
    }

    /** Runs [save] and checks the gallery got a PNG from it: a MediaStore row in Pictures/ShamVPN and its file. */
    private fun assertSavesPng(namePrefix: String, save: () -> Unit): ByteArray {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // The highest existing image _ID, or 0 when there are none, is recorded before saving. The
        // new row is then expected at lastId + 1, for example at 1 on an empty store.
        val lastId = app.contentResolver.query(images, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!
            .use { generateSequence { if (it.moveToNext()) it.getLong(0) else null }.maxOrNull() ?: 0 }

        save()
        compose.awaitMessage(text(R.string.qr_display_saved))

        val row = row(ContentUris.withAppendedId(images, lastId + 1))
        // The file name must be the prefix, an underscore, digits and ".png", for example ACT_
        // followed by digits.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("${namePrefix}_\\d+\\.png")))
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures/ShamVPN", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // The DATA column gives the path of the file behind the row.
        val bytes = File(row.getAsString(MediaStore.MediaColumns.DATA)).readBytes()
        // These are the first four bytes of the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), bytes.copyOf(4))
        return bytes
    }

    /**
     * This asserts that the row exists and copies it into ContentValues before use closes the
     * cursor.
     */
    private fun row(uri: Uri) = app.contentResolver.query(uri, null, null, null, null)!!.use {
        assertTrue(it.moveToFirst())
        ContentValues().also { values -> DatabaseUtils.cursorRowToContentValues(it, values) }
    }
}
