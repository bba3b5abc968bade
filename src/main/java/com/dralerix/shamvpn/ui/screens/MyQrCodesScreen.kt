/*
 * Shows the user's activation codes, split into an available tab and a used tab, each code as a QR
 * card that can be saved to the gallery or copied. MyQrCodesScreen keeps the selected status
 * number, asks SubscriptionViewModel to load codes for it and shows loading, error, empty or list
 * content from the collected qrCodesState. Each list entry is a QrCodeCard, which draws its own
 * preview bitmap, works out used and expiring-soon flags from the model, and builds and saves a
 * separate activation card image when asked. Copying is passed back up to the screen through
 * onCopy, so the clipboard write and its snackbar use the screen's context, scope and
 * SnackbarHostState.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.data.model.QrCodeModel
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.generateModernActivationQrCard
import com.dralerix.shamvpn.utils.generateQrBitmap
import com.dralerix.shamvpn.utils.saveImageWithLogoToGallery
import kotlinx.coroutines.launch

/**
 * Screen entry point; the view model defaults to the Hilt-provided instance, so callers normally
 * pass only the NavController.
 */
@Composable
fun MyQrCodesScreen(
    navController: NavController,
    viewModel: SubscriptionViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Every branch of the when below reads this state, so each new state emitted by the view model
    // recomposes the screen.
    val qrCodesState by viewModel.qrCodesState.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Until the stored language is read, "ar" is used as the initial value, so the back arrow
    // starts out in its right-pointing form.
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")

    // Status filter: 2 = available, 3 = used
    var selectedFilter by remember { mutableIntStateOf(2) }
    // Disables the back button once a pop has started; it is never set back to true, so a second
    // tap during the exit cannot pop a further back-stack entry.
    var showBack by remember { mutableStateOf(true) }

    // Load on first open and whenever tab changes
    LaunchedEffect(selectedFilter) {
        // The view model takes the status as a string, so tab 3 is sent as "3"; LaunchedEffect
        // cancels a still-running load for the old tab when the key changes.
        viewModel.loadQrCodes(selectedFilter.toString())
    }

    // Resolved here during composition because stringResource cannot be called from inside the
    // non-composable onCopy lambda where the message is shown.
    val copiedMessage = stringResource(R.string.qr_code_copied)

    Scaffold(
        topBar = {
            TopAppBar(
                title = qrCodesTitleText,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // Only runs when there is a previous entry, so on a root screen
                                // the tap does nothing and the button stays enabled.
                                showBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = showBack
                    ) {
                        // In Arabic the layout reads right to left, so "back" points right; any
                        // other language code gets the left arrow.
                        FontAwesomeIcon(text = if (language == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The two chips set selectedFilter, which restarts the LaunchedEffect above and
                // reloads the list for that status.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both chips are disabled while a load runs, so the tab cannot change until
                    // the current request has finished.
                    FilterChip(
                        selected = selectedFilter == 2,
                        onClick = { selectedFilter = 2 },
                        label = qrFilterAvailableText,
                        enabled = !qrCodesState.isLoading
                    )
                    FilterChip(
                        selected = selectedFilter == 3,
                        onClick = { selectedFilter = 3 },
                        label = qrFilterUsedText,
                        enabled = !qrCodesState.isLoading
                    )
                }

                when {
                    // The when branches are checked in order: loading takes priority over an
                    // error, and an error over an empty list, so stale codes are hidden while a
                    // request is in flight.
                    qrCodesState.isLoading -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                CircularProgressIndicator()
                                Text(
                                    text = stringResource(R.string.my_qr_codes_loading),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }

                    // The raw error value is appended after the localized prefix, giving for
                    // example "<prefix>: <error>".
                    qrCodesState.error != null -> {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "${stringResource(R.string.qr_error_message)}: ${qrCodesState.error}",
                                color = MaterialTheme.colorScheme.error
                            )
                            // Retry calls the loader directly with the current filter, because
                            // setting selectedFilter to the same value would not restart the
                            // LaunchedEffect.
                            Button(
                                onClick = { viewModel.loadQrCodes(selectedFilter.toString()) },
                                content = qrRetryButtonContent
                            )
                        }
                    }

                    // Reached only when not loading and with no error, so an empty list here means
                    // the server returned no codes for this status.
                    qrCodesState.codes.isEmpty() -> {
                        // ── Empty state — different message per tab ───────
                        Column(
                            modifier = Modifier.padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            FontAwesomeIcon(
                                text = FontAwesomeIcons.ACT_CODE,
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f),
                                size = 48.sp
                            )

                            // Any filter other than 2 gets the used-tab wording; only 2 and 3 can
                            // be selected, so this covers both tabs.
                            Text(
                                text = if (selectedFilter == 2)
                                    stringResource(R.string.no_available_qr_codes)
                                else
                                    stringResource(R.string.no_used_qr_codes),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold
                            )

                            Text(
                                text = if (selectedFilter == 2)
                                    stringResource(R.string.no_available_qr_codes_description)
                                else
                                    stringResource(R.string.no_used_qr_codes_description),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center
                            )
                        }
                    }

                    else -> {
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            LazyColumn(
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // One QrCodeCard per model in the order the view model supplies
                                // them.
                                items(
                                    items = qrCodesState.codes
                                ) { model ->
                                    QrCodeCard(
                                        qrCode = model,
                                        snackbarHostState = snackbarHostState,
                                        onCopy = { code ->
                                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                            clipboard.setPrimaryClip(ClipData.newPlainText("QR Code", code))
                                            scope.launch { snackbarHostState.showSnackbar(copiedMessage) }
                                        }
                                    )
                                }
                            }
                        }
                    }

                }

            }
        }
    }
}

/**
 * Renders one code with a status badge, preview QR, expiry line and save and copy actions; copying
 * is handed to onCopy while saving is done here.
 */
@Composable
fun QrCodeCard(
    qrCode: QrCodeModel,
    snackbarHostState: SnackbarHostState,
    onCopy: (String) -> Unit
) {
    // Tied to this card's composition, so a save snackbar that is pending when the card scrolls
    // out of the list is cancelled with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on the code string, so the 300-pixel preview is generated again only when the code
    // changes, not on every recomposition; it may be null.
    val bitmap = remember(qrCode.code) {
        generateQrBitmap(qrCode.code, size = 300)
    }
    // Status 3 matches the used tab's filter value in the screen.
    val isUsed = qrCode.status == 3
    // A code counts as expiring soon when its expiry is less than four hours from now: at 10:00 an
    // expiry of 13:30 is before 14:00 and is flagged, 14:30 is not; a null expiry gives null ==
    // true, which is false, and used codes are never flagged.
    val isExpiringSoon = !isUsed && qrCode.expiresAt?.isBefore(
        java.time.LocalDateTime.now().plusHours(4)
    ) == true

    // These labels are resolved during composition so that the non-composable save click handler
    // can use them.
    val codesActivationLabel = stringResource(R.string.qr_gen_activation)
    val codesHintLabel = stringResource(R.string.qr_gen_helper)
    val successMsg = stringResource(R.string.qr_display_saved)
    val errorMsg = stringResource(R.string.qr_display_save_failed)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        border = BorderStroke(
            width = 1.dp,
            color = if (isExpiringSoon)
                MaterialTheme.colorScheme.error.copy(alpha = 0.4f)
            else
                MaterialTheme.colorScheme.outlineVariant
        )
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ── Status badge ──────────────────────────────────────────────
            Surface(
                shape = RoundedCornerShape(50),
                color = if (isExpiringSoon)
                    MaterialTheme.colorScheme.errorContainer
                else
                    MaterialTheme.colorScheme.secondaryContainer
            ) {
                // Badge text priority is used, then expiring soon, then ready; only the expiring
                // state switches to the error colours, so a used code keeps the secondary colours.
                Text(
                    text = if (isUsed)
                        stringResource(R.string.qr_used)
                    else if (isExpiringSoon)
                        stringResource(R.string.qr_expires_soon)
                    else
                        stringResource(R.string.qr_ready_to_activate),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (isExpiringSoon)
                        MaterialTheme.colorScheme.onErrorContainer
                    else
                        MaterialTheme.colorScheme.onSecondaryContainer
                )
            }

            // ── QR image ──────────────────────────────────────────────────
            bitmap?.let {
                // When bitmap is null no preview is drawn, and the save button below also does
                // nothing because it checks the same value.
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    tonalElevation = 2.dp
                ) {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "QR Code",
                        modifier = Modifier
                            .padding(16.dp)
                            .size(180.dp)
                    )
                }
            }

            // The warning appears only on unused codes, which can still be activated.
            if (!isUsed) {
                // ── Security warning ──────────────────────────────────────
                Text(
                    text = stringResource(R.string.qr_security_warning),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }

            // ── Code ──────────────────────────────────────────────────────
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHighest
            ) {
                // Showing the raw code lets it be read or typed by hand as well as scanned.
                Text(
                    text = qrCode.code,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium
                )
            }

            // ── Expiry ────────────────────────────────────────────────────
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                FontAwesomeIcon(
                    text = FontAwesomeIcons.CALENDAR,
                    color = if (isExpiringSoon)
                        MaterialTheme.colorScheme.error
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                    size = 16.sp
                )
                // A non-null expiry is formatted into the expires-on string; a null expiry shows
                // the never-expires text.
                Text(
                    text = qrCode.expiresAt
                        ?.let { stringResource(R.string.qr_expires_on, formatDate(it)) }
                        ?: stringResource(R.string.qr_never_expires),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isExpiringSoon)
                        MaterialTheme.colorScheme.error
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant
                )
            }


            // The preview bitmap only gates the save. What gets saved is a separate activation
            // card built from the code at 340 dp with the app logo.
            Button(
                onClick = {
                    bitmap?.let {
                        // A millisecond timestamp in the name keeps repeated saves from producing
                        // the same file name.
                        val fileName = "ACT_${System.currentTimeMillis()}.png"
                        // The file below is the generated card, not the 300 px preview.
                        val cardBitmap = generateModernActivationQrCard(
                            context = context,
                            content = qrCode.code,
                            logoResId = R.drawable.foreground,
                            logoColor = Color.Black.toArgb(),
                            cardWidthDp = 340,
                            qrSizeDp = 220,
                            activationPassStr = codesActivationLabel,
                            helperStr = codesHintLabel
                        )!!
                        // A null URI is taken to mean the save failed and picks the error message
                        // below.
                        val uri = saveImageWithLogoToGallery(context, cardBitmap, fileName)
                        // Both outcomes report through the screen's shared SnackbarHostState, so
                        // the message appears in the screen's snackbar host and not inside the
                        // card.
                        scope.launch {
                            if (uri != null) {
                                // Success uses a short snackbar, while failure stays up longer so
                                // it is not missed.
                                snackbarHostState.showSnackbar(successMsg, duration = SnackbarDuration.Short)
                            } else {
                                snackbarHostState.showSnackbar(errorMsg, duration = SnackbarDuration.Long)
                            }
                        }
                    }
                },
                modifier= Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                content = qrSaveGalleryButtonContent
            )

            // Passes only the code string upward; the screen writes it to the clipboard and shows
            // the copied message.
            Button(
                onClick = { onCopy(qrCode.code) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                content = qrCopyCodeButtonContent
            )
        }
    }
}
