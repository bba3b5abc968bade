/*
 * Renders one string as a QR code and lets the user copy it, share it as plain text, or save a
 * card with the code to the gallery. The INV_ prefix on data decides every label, the header and
 * helper texts printed on the card, and the INV or ACT prefix of the saved file name. The
 * on-screen preview is remembered per data value and is built apart from the card made at save
 * time. If the preview cannot be built, only the image is hidden, and saving still renders its own
 * card. Clipboard writes and snackbars run on the composition's coroutine scope, so they are
 * cancelled if the screen leaves composition.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ClipData
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.generateModernActivationQrCard
import com.dralerix.shamvpn.utils.generateQrBitmap
import com.dralerix.shamvpn.utils.saveImageWithLogoToGallery
import kotlinx.coroutines.launch

/**
 * Shows one QR full screen: an activation code, or an invoice when data carries the INV_ prefix.
 * The text can be copied or shared, and a card with the QR saved to the gallery.
 */
@Composable
fun QrDisplayScreen(
    data: String,
    navController: NavController
) {
    // Used for the card, the gallery write and the share chooser, all inside click handlers.
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The stored language only chooses the back arrow glyph. Until the store emits, "ar" is
    // assumed, so the right-pointing arrow shows first.
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")
    // Only the back tap changes this, and only to false. Once cleared, the back button stays
    // disabled for as long as this composition lives.
    var showBack by remember { mutableStateOf(true) }

    // The check is exact and case-sensitive: "INV_42" is an invoice, while "inv_42" or "INV42" is
    // treated as an activation code.
    val isInvoice = data.startsWith("INV_")
    // Built once per value rather than on every recomposition.
    val bitmap = remember(data) { generateQrBitmap(data, size = 600) }

    // Resolved during composition because the click handlers cannot call stringResource.
    val header = stringResource(if (isInvoice) R.string.qr_display_invoice_header else R.string.qr_display_activation_header)
    // Used only on the saved card. An invoice reuses its on-screen description here, while an
    // activation uses a different string from the one shown on screen.
    val helper = stringResource(if (isInvoice) R.string.qr_display_invoice_description else R.string.qr_gen_helper)
    val copiedMessage = stringResource(R.string.qr_display_copied)
    val shareTitle = stringResource(R.string.qr_display_share)
    val successMsg = stringResource(R.string.qr_display_saved)
    // Success and failure texts for the gallery save, resolved here because the click handler
    // cannot call stringResource.
    val errorMsg = stringResource(R.string.qr_display_save_failed)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(if (isInvoice) R.string.qr_display_invoice_title else R.string.qr_display_activation_title))
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // Cleared before popping so a quick second tap cannot pop again.
                                showBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = showBack
                    ) {
                        // "ar" gets the right-pointing glyph so the arrow faces the leading edge
                        // in a right-to-left layout. Any other value, "en" included, gets the left
                        // arrow.
                        FontAwesomeIcon(text = if (language == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = header,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(
                    if (isInvoice) R.string.qr_display_invoice_description else R.string.qr_display_activation_description
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )

            // A null bitmap just leaves out the preview; the text, the buttons and saving still
            // work.
            bitmap?.let {
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = Color.White,
                    tonalElevation = 2.dp
                ) {
                    // The 600 px source is drawn scaled into a fixed 260 dp box inside 16 dp of
                    // white padding.
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(16.dp)
                            .size(260.dp)
                    )
                }
            }

            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHighest
            ) {
                // The raw string is shown, INV_ prefix included, so the user sees exactly what
                // copy and share will hand out.
                Text(
                    text = data,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // "QR Code" is only the clip's description; the clip text is data
                            // unchanged.
                            clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("QR Code", data)))
                            // This runs in the same coroutine as the clipboard write, so the
                            // snackbar appears only after setClipEntry has returned.
                            showCopiedMessage(snackbarHostState, copiedMessage)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    content = copyButtonText
                )
                OutlinedButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the
                            // target app on each share.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, data)
                        }
                        context.startActivity(Intent.createChooser(send, shareTitle))
                    },
                    modifier = Modifier.weight(1f),
                    content = shareButtonText
                )
            }

            // The card is built and written in the click handler itself. Only the snackbar is
            // launched in a coroutine, because showSnackbar suspends.
            Button(
                onClick = {
                    // The saved picture is the card with the logo, not the preview above.
                    val card = generateModernActivationQrCard(
                        context = context,
                        content = data,
                        logoResId = R.drawable.foreground,
                        logoColor = Color.Black.toArgb(),
                        activationPassStr = header,
                        helperStr = helper
                    )
                    val uri = card?.let {
                        // The name is INV or ACT, an underscore, the current millisecond count and
                        // .png. A null card skips saving, so uri stays null.
                        saveImageWithLogoToGallery(context, it, "${if (isInvoice) "INV" else "ACT"}_${System.currentTimeMillis()}.png")
                    }
                    scope.launch {
                        // A null uri covers both a card that could not be built and a save that
                        // returned null; both get the same error text.
                        if (uri != null) {
                            // SuccessSnackbarShower is built from the host and message, and the
                            // trailing () calls it inside this coroutine.
                            SuccessSnackbarShower(snackbarHostState, successMsg)()
                        } else {
                            snackbarHostState.showSnackbar(errorMsg)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = saveGalleryButtonText
            )

            // A fixed hint under the save button, the same for invoices and activation codes.
            Text(
                text = stringResource(R.string.qr_display_save_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}
