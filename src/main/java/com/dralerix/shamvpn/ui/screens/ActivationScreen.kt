/*
 * Lets the user turn a scanned or typed code into an activation or an invoice, driven by
 * ActivationViewModel's uiState. Every code, from the camera or the text field, goes through
 * onCode. onCode checks the mode against the INV_ prefix and either calls the view model or shows
 * a wrong-QR message. QrCameraPreview owns the legacy Camera and decodes frames with decodeQrFrame
 * on the executor that the screen creates. A LaunchedEffect keyed on uiState turns success into
 * navigation and errors into snackbars, then resets the state so the next code can be taken.
 */
package com.dralerix.shamvpn.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * Redeems an activation code (mode "activation") or opens an invoice from its QR (mode
 * "invoice"). Codes come from the camera scanner or, for activation, from the text field.
 */
@Composable
fun ActivationScreen(
    navController: NavController,
    mode: String,
    viewModel: ActivationViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so queued messages survive recomposition; wrong-QR messages and errors share it,
    // so they show one after another.
    val snackbarHostState = remember { SnackbarHostState() }
    // Read through a delegate, so onCode sees the state current when it runs, not the one from its
    // composition.
    val uiState by viewModel.uiState.collectAsState()
    // Only selects the back arrow glyph, as on the other screens.
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")
    // Any mode other than ActivationModes.INVOICE is treated as activation.
    val isInvoice = mode == ActivationModes.INVOICE

    var showBack by remember { mutableStateOf(true) }
    var manualEntry by remember { mutableStateOf(false) }
    var code by remember { mutableStateOf("") }
    // Checked once, at first composition; afterwards only the launcher's result changes it, which
    // swaps the rationale for the preview.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasCameraPermission = granted
    }

    // One executor analyses the camera frames; it is shut down when the screen leaves.
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    // Keyed on Unit, so the disposal is registered once and runs when the screen leaves
    // composition.
    DisposableEffect(Unit) { CameraExecutorDisposable(cameraExecutor) }

    // Resolved during composition because the handlers below cannot call stringResource.
    val activationFailed = stringResource(R.string.activation_failed)
    val unknownError = stringResource(R.string.activation_unknown)
    val invoiceFailed = stringResource(R.string.activation_inv_process_error)
    val wrongInvoiceQr = stringResource(R.string.activation_wrong_invoice_qr)
    val wrongActivationQr = stringResource(R.string.activation_wrong_activation_qr)

    // The scanner keeps seeing the same code, so a code is taken only while nothing else is
    // running: the state is Idle and no wrong-QR message is showing.
    var busy by remember { mutableStateOf(false) }
    // Example: in invoice mode "INV_7Q2" becomes processInvoice("7Q2"), and in activation mode
    // "ABCD1234" goes to activateCode unchanged. An INV_ code in activation mode, or a plain one
    // in invoice mode, only shows the wrong-QR message.
    val onCode: (String) -> Unit = { text ->
        if (!busy && uiState is ActivationUiState.Idle) {
            // The prefix check is case-sensitive, so a code starting "inv_" counts as an
            // activation code.
            val isInvoiceQr = text.startsWith("INV_")
            when {
                isInvoice && isInvoiceQr -> viewModel.processInvoice(text.removePrefix("INV_"), invoiceFailed)
                !isInvoice && !isInvoiceQr -> viewModel.activateCode(text, activationFailed, unknownError)
                else -> {
                    // Set before the coroutine starts, so frames decoded while the message is up
                    // are dropped; busy is cleared only when showActivationSnackbar returns.
                    busy = true
                    scope.launch {
                        showActivationSnackbar(snackbarHostState, mode, wrongInvoiceQr, wrongActivationQr)
                        busy = false
                    }
                }
            }
        }
    }

    // Each new state cancels the previous run of this block and starts it again.
    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is ActivationUiState.ActivationSuccess -> {
                // The new subscription has no device yet, so main is told it is missing. The
                // stack is cleared so back does not return to the scanner.
                navController.navigate("main?missing=1") {
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            }
            is ActivationUiState.InvoiceSuccess -> {
                navController.navigate("checkout_by_uuid/${state.uuid}")
                // Reset, so coming back from checkout does not open it again.
                viewModel.resetState()
            }
            is ActivationUiState.Error -> {
                // The state stays Error while the message shows, so no new code is taken; the
                // reset comes after, because it restarts this effect.
                snackbarHostState.showSnackbar(state.message)
                viewModel.resetState()
            }
            else -> {}
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(
                            if (isInvoice) R.string.activation_scan_invoice_qr else R.string.activation_title_2
                        )
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // Cleared before popping so a quick second tap cannot pop again.
                                showBack = false
                                // With no previous entry, the tap does nothing and the button
                                // stays enabled.
                                navController.popBackStack()
                            }
                        },
                        enabled = showBack
                    ) {
                        // Arabic is read right to left, so back points right; language is "ar"
                        // until the stored preference arrives.
                        FontAwesomeIcon(text = if (language == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = activationSnackbar) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Scrolls, so the buttons below the 280 dp preview stay reachable on short screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(
                        if (isInvoice) R.string.activation_invoice_description else R.string.activation_activation_description
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )

                // Switching to manual entry removes QrCameraPreview from composition, which stops
                // and releases the camera; switching back opens it again.
                if (manualEntry) {
                    Text(
                        text = stringResource(R.string.activation_redeem_manually),
                        style = MaterialTheme.typography.titleMedium
                    )
                    // code is remembered at screen level, so the typed text is kept when the user
                    // switches to the scanner and back.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it },
                        label = activationCodeLabelText,
                        placeholder = { Text(stringResource(R.string.activation_code_hint)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Trimmed so spaces around a pasted code are not sent; disabled outside Idle,
                    // and onCode checks busy and Idle again.
                    Button(
                        onClick = { onCode(code.trim()) },
                        enabled = code.isNotBlank() && uiState is ActivationUiState.Idle,
                        modifier = Modifier.fillMaxWidth(),
                        content = activationActivateButtonText
                    )
                    OutlinedButton(
                        onClick = { manualEntry = false },
                        modifier = Modifier.fillMaxWidth(),
                        content = activationScanQrText
                    )
                } else {
                    // The preview is composed only with permission, so Camera.open is never tried
                    // without it.
                    if (hasCameraPermission) {
                        QrCameraPreview(
                            cameraExecutor = cameraExecutor,
                            onCode = onCode,
                            modifier = Modifier
                                .size(280.dp)
                                .clip(RoundedCornerShape(20.dp))
                        )
                        Text(
                            text = stringResource(R.string.activation_instruction),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.activation_camera_rationale),
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )
                        // A granted result flips hasCameraPermission, and the preview replaces
                        // this button.
                        Button(
                            onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) },
                            modifier = Modifier.fillMaxWidth(),
                            content = activationGrantCameraText
                        )
                    }
                    // Invoices are only scanned; typing is for activation codes.
                    if (!isInvoice) {
                        OutlinedButton(
                            onClick = { manualEntry = true },
                            modifier = Modifier.fillMaxWidth(),
                            content = activationEnterManuallyText
                        )
                    }
                }
            }

            // Blocking overlay while the code is being processed
            if (uiState is ActivationUiState.Loading) {
                // The empty clickable takes every tap, so nothing underneath can start a second
                // code while Loading; black at 45% alpha dims the screen.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.45f))
                        .clickable(onClick = {}),
                    contentAlignment = Alignment.Center
                ) {
                    Card(shape = RoundedCornerShape(16.dp)) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator()
                            Text(
                                stringResource(
                                    if (isInvoice) R.string.activation_processing_invoice else R.string.activation_processing_activation
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the back camera and hands its preview frames to decodeQrFrame on cameraExecutor. A frame
 * is taken only when the previous one is done, and decoded text comes back on the main thread.
 * Nothing is shown when the device has no camera to open.
 */
@Suppress("DEPRECATION")
@Composable
private fun QrCameraPreview(
    cameraExecutor: ExecutorService,
    onCode: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The frame callback is remembered once per camera; reading onCode through this state makes it
    // call the newest lambda, not the one from the first composition.
    val currentOnCode by rememberUpdatedState(onCode)
    // Camera.open returns null when there is no back-facing camera, and it throws RuntimeException
    // when the camera is busy or fails to open. Both cases end in an early return, so nothing is
    // drawn.
    val camera = remember {
        try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
    } ?: return

    // Cleared when the screen leaves, so a frame still being decoded reports nothing.
    val active = remember { AtomicBoolean(true) }
    val callback = remember(camera) {
        val mainHandler = Handler(Looper.getMainLooper())
        // Lets only one frame be analysed at a time: compareAndSet succeeds only for the first
        // frame after the last result. With a frame every 33 ms and a 100 ms decode, about two of
        // every three frames are skipped.
        val analysing = AtomicBoolean(false)
        // Read once when the callback is built; every frame is decoded with this width and height.
        val size = camera.parameters.previewSize
        // Preview frames are NV21, whose first width * height bytes are the luminance plane.
        Camera.PreviewCallback { data, _ ->
            if (data != null && analysing.compareAndSet(false, true)) {
                cameraExecutor.execute {
                    val text = decodeQrFrame(data, size.width, size.height)
                    // The result goes to the main thread, where onCode may write Compose state.
                    // analysing is reset there too, so the next frame is taken only after this one
                    // is delivered.
                    mainHandler.post {
                        analysing.set(false)
                        // A frame that decodes to nothing leaves onCode uncalled.
                        if (active.get() && text != null) currentOnCode(text)
                    }
                }
            }
        }
    }

    DisposableEffect(camera) {
        // Rotates only the on-screen preview for portrait; frames stay in sensor orientation, and
        // the QR reader handles codes in any rotation.
        camera.setDisplayOrientation(90)
        camera.setPreviewCallback(callback)
        camera.startPreview()
        // Order matters here. Results still in flight are muted first, and the callback is removed
        // so no frame arrives during stopPreview. Release comes last, after which the camera
        // object must not be used.
        onDispose {
            active.set(false)
            camera.setPreviewCallback(null)
            camera.stopPreview()
            camera.release()
        }
    }

    AndroidView(
        factory = { ctx ->
            SurfaceView(ctx).apply {
                holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        // The preview restarts on the new surface, with the frame callback set again.
                        try {
                            // Stopped first because setPreviewDisplay must be called before
                            // startPreview.
                            camera.stopPreview()
                            camera.setPreviewDisplay(holder)
                            camera.setPreviewCallback(callback)
                            camera.startPreview()
                        } catch (e: Exception) {
                            // The camera was released while the surface was coming up.
                        }
                    }

                    // Neither size changes nor surface loss touch the camera; stopping and
                    // releasing it is left to onDispose.
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                    override fun surfaceDestroyed(holder: SurfaceHolder) {}
                })
            }
        },
        modifier = modifier
    )
}

/**
 * Reads a QR code from one frame's luminance bytes (one byte per pixel, row after row), as the
 * camera gives them. Returns the decoded text, or null when the frame holds no readable code.
 */
fun decodeQrFrame(luminance: ByteArray, width: Int, height: Int): String? {
    // The crop is the whole frame, from (0, 0) at full width and height, and false means no
    // horizontal mirroring; the array must hold at least width × height bytes.
    val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
    return try {
        // HybridBinarizer turns luminance into black and white with local thresholds.
        // NotFoundException, ChecksumException and FormatException are all ReaderExceptions, so
        // any failed read gives null.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        null
    }
}
