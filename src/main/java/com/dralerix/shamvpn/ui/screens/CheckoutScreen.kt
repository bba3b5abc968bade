/*
 * Renders the checkout flow for one invoice. It loads the invoice and the payment gateways through
 * the view model, lets the user pick a gateway, and runs payment through helper functions that
 * receive the screen's MutableState holders and write to them directly. What the screen shows
 * follows those states: no invoice gives a spinner, no gateway gives the gateway list, and a
 * chosen gateway gives the pay controls. showConfirmDialog opens the OTP dialog, showPaymeraCard
 * shows the external payment card, and a non-null qrData shows the activation QR card. isLoading
 * is shared by the pay button, the OTP confirm button and a full-screen overlay that blocks input
 * while a request runs.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.asImageBitmap
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.data.model.InvoiceModel
import com.dralerix.shamvpn.data.model.PaymentGateway
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.generateQrBitmap
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Takes the invoice to pay by its uuid. It uses navController for going back, for the full-screen
 * QR route and for whatever the payment helpers do after a success. The view model defaults to the
 * Hilt-provided instance, so callers normally pass only the first two arguments.
 */
@Composable
fun CheckoutScreen(
    invoiceUuid: String,
    navController: NavController,
    viewModel: SubscriptionViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // This scope is tied to the composition, so payment coroutines launched from button clicks are
    // cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Until the language flow emits, "ar" is used. That value picks Arabic gateway names and the
    // right-pointing back arrow used for right-to-left layout.
    val language by LanguagePrefs.getLanguage(context).collectAsState(initial = "ar")

    // The payment helpers (initiateCheckoutPayment, submitPayment) take the state holders; the
    // screen reads them through the delegated vars below.
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    // This stays false once the back button has been tapped, so a second tap during the pop
    // transition cannot pop another entry.
    var canGoBack by remember { mutableStateOf(true) }
    val gateways by viewModel.gateways.collectAsState()
    val invoiceState = remember { mutableStateOf<InvoiceModel?>(null) }
    var invoice by invoiceState
    // A null value means no gateway is chosen yet and the gateway list is shown. Setting it to a
    // gateway switches the screen to the pay controls.
    val selectedGatewayState = remember { mutableStateOf<PaymentGateway?>(null) }
    var selectedGateway by selectedGatewayState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    val otpState = remember { mutableStateOf("") }
    var otp by otpState
    val showConfirmDialogState = remember { mutableStateOf(false) }
    var showConfirmDialog by showConfirmDialogState
    // This holds the operation number returned at initiation. It is shown in the OTP dialog and is
    // cleared only by "change payment method".
    val operationNumberState = remember { mutableStateOf<Int?>(null) }
    var operationNumber by operationNumberState
    // This has no delegated var because the screen never reads it directly. Only
    // initiateCheckoutPayment and checkPaymeraStatus use it.
    val paymeraPaymentUuidState = remember { mutableStateOf<String?>(null) }
    // This starts as an empty string rather than null, so the Paymera card's visibility is decided
    // by showPaymeraCard alone.
    val paymeraUrlState = remember { mutableStateOf("") }
    val paymeraUrl by paymeraUrlState
    val showPaymeraCardState = remember { mutableStateOf(false) }
    var showPaymeraCard by showPaymeraCardState
    // When this becomes non-null, the activation QR card is composed below the payment controls.
    val qrDataState = remember { mutableStateOf<String?>(null) }
    val qrData by qrDataState

    // These strings are resolved here because stringResource can only run in composition. The
    // click lambdas and coroutines below receive the resolved text instead.
    val copiedText = stringResource(R.string.checkout_code_copied)
    val successText = stringResource(R.string.checkout_payment_successful)

    // Keyed on Unit, this runs once when the screen enters composition. It fetches the gateways
    // first, then assigns the invoice, which replaces the spinner with the summary.
    LaunchedEffect(Unit) {
        viewModel.loadGateways()
        invoice = viewModel.getInvoiceByUuid(invoiceUuid)
    }

    // The phone is valid when it starts with one of four prefixes and is longer than 8 characters.
    // For example, "0912345678" passes (prefix 09, length 10), "0912" fails on length, and
    // "0812345678" fails on prefix. The field below keeps only digits and caps input at 10.
    val phoneValid = (phone.startsWith("09") || phone.startsWith("+963") || phone.startsWith("963") || phone.startsWith("00963")) && phone.length > 8
    // Only the two phone-operator gateways need a phone number. Every other gateway id skips the
    // phone field and its validation.
    val isPhoneGateway = selectedGateway?.id == PaymentGateway.GATEWAY_SYRIATEL || selectedGateway?.id == PaymentGateway.GATEWAY_MTN

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.checkout_title)) },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // The button disables itself before popping. It only pops when an
                                // earlier entry exists, so the first screen on the stack is never
                                // popped from here.
                                canGoBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = canGoBack
                    ) { FontAwesomeIcon(if (language=="ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT) }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // verticalScroll comes before padding, so the 16dp padding scrolls together with the
            // content.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                if (invoice == null) {
                    CircularProgressIndicator()
                    // Returning from the Column lambda skips every card and control until the
                    // invoice arrives. The loading overlay in the enclosing Box can still appear.
                    return@Column
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    elevation = CardDefaults.cardElevation(4.dp)
                ) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(stringResource(R.string.checkout_invoice_summary), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        HorizontalDivider()
                        // The !! operators are needed because invoice is a delegated var, which
                        // Kotlin cannot smart-cast. The null check above keeps them from throwing
                        // during this composition.
                        Text(stringResource(R.string.checkout_invoice_number, invoice!!.id), style = MaterialTheme.typography.bodyLarge)
                        Text(stringResource(R.string.checkout_plan, invoice!!.planCode), style = MaterialTheme.typography.bodyMedium)
                        // A positive discountAmount wins; zero, a negative value or null falls
                        // back to originalPrice. For example, discountAmount 0 with originalPrice
                        // 5.00 shows 5.00, while discountAmount 3.50 shows 3.50.
                        val amount = invoice?.discountAmount?.takeIf { it > BigDecimal.ZERO } ?: invoice?.originalPrice
                        Text(stringResource(R.string.checkout_amount, "${amount} ${invoice?.currency}"), style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        Text(stringResource(R.string.checkout_expiration, formatDate(invoice!!.expiresAt)), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                            Text(stringResource(R.string.checkout_invoice_notice), modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }

                // The list is shown only while nothing is selected. Tapping either the card or its
                // radio button sets selectedGateway, which swaps the list for the pay controls on
                // the next recomposition.
                if (selectedGateway == null) {
                    Text(stringResource(R.string.checkout_select_payment_method), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    gateways.forEach { gateway ->
                        val name = if (language == "ar") gateway.nameAr else gateway.nameEn
                        ElevatedCard(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { selectedGateway = gateway },
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Row(Modifier.fillMaxWidth().padding(18.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(verticalArrangement = Arrangement.Top) {
                                    Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                    Text(
                                        when (gateway.id){
                                            PaymentGateway.GATEWAY_SYRIATEL -> stringResource(R.string.checkout_gateway_syriatel_desc)
                                            PaymentGateway.GATEWAY_MTN -> stringResource(R.string.checkout_gateway_mtn_desc)
                                            PaymentGateway.GATEWAY_PAYMERA -> stringResource(R.string.checkout_gateway_paymera_desc)
                                            else -> ""
                                                         },
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                                RadioButton(
                                    selected = selectedGateway?.id == gateway.id,
                                    onClick = { selectedGateway = gateway }
                                )
                            }
                        }
                    }
                } else {
                    // Phone input for phone-based gateways
                    if (isPhoneGateway) {
                        // The phone field appears only for the two phone gateways. Its value is
                        // shared through phoneState with initiateCheckoutPayment and
                        // submitPayment.
                        OutlinedTextField(
                            value = phone,
                            onValueChange = { phone = it.filter { c -> c.isDigit() }.take(10) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.checkout_phone_number)) },
                            placeholder = { Text("09XXXXXXXX") },
                            isError = phone.isNotEmpty() && !phoneValid,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            singleLine = true,
                            supportingText = {
                                if (phone.isNotEmpty() && !phoneValid)
                                    Text(stringResource(R.string.checkout_phone_invalid))
                            }
                        )
                    }

                    // The button is enabled for non-phone gateways whenever nothing is loading.
                    // For phone gateways it also needs phoneValid.
                    Button(
                        onClick = {
                            // isLoading drives both the button spinner and the full-screen
                            // overlay. Gateway 10 answers with a checkout URL and is finished in
                            // a browser; the others open the OTP dialog.
                            coroutineScope.launch {
                                // Every holder is passed as MutableState rather than as a value.
                                // This lets the helper write the loading flag, the dialog flag,
                                // the operation number and the Paymera url and uuid, and the
                                // screen recomposes from those writes.
                                initiateCheckoutPayment(viewModel, snackbarHostState, isLoadingState, invoiceState, selectedGatewayState, phoneState, showConfirmDialogState, operationNumberState, paymeraPaymentUuidState, paymeraUrlState, showPaymeraCardState)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = (!isPhoneGateway || phoneValid) && !isLoading
                    ) {
                        if (isLoading) CircularProgressIndicator(Modifier.size(24.dp)) else Text(stringResource(R.string.checkout_pay_now))
                    }

                    // This clears the gateway, phone, OTP and operation number and hides the
                    // Paymera card, which brings the gateway list back. qrData and the Paymera url
                    // and uuid keep their values.
                    TextButton(
                        onClick = { selectedGateway = null; phone = ""; otp = ""; operationNumber = null; showPaymeraCard = false },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(stringResource(R.string.checkout_change_payment_method)) }
                }

                if (showConfirmDialog) {
                    // Dismissing only hides the dialog; the typed OTP and the operation number
                    // stay in state.
                    AlertDialog(
                        onDismissRequest = { showConfirmDialog = false },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    // Sends the operation number and phone from initiation together
                                    // with the OTP typed in the dialog. A returned QR code opens
                                    // the QR card below.
                                    submitPayment(coroutineScope, viewModel, snackbarHostState, navController, isLoadingState, invoiceState, selectedGatewayState, otpState, operationNumberState, phoneState, qrDataState, showConfirmDialogState)
                                },
                                enabled = otp.length >= 4 && !isLoading
                            ) {
                                if (isLoading) CircularProgressIndicator(Modifier.size(20.dp)) else Text(stringResource(R.string.checkout_confirm_payment))
                            }
                        },
                        title = { Text(stringResource(R.string.checkout_enter_otp)) },
                        text = {
                            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The operation number line appears only when initiation stored
                                // one.
                                operationNumber?.let { Text(stringResource(R.string.checkout_operation_number, it.toString()), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium) }
                                Text(stringResource(R.string.checkout_otp_instruction), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // This field does not filter or cap input. The only check is the
                                // 4-character minimum, flagged as an error for lengths 1 to 3.
                                OutlinedTextField(
                                    value = otp,
                                    onValueChange = { otp = it },
                                    label = { Text(stringResource(R.string.checkout_otp_code)) },
                                    isError = otp.isNotEmpty() && otp.length < 4,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                            }
                        }
                    )
                }

                // Visibility depends on showPaymeraCard, which initiateCheckoutPayment sets
                // through its state holder.
                if (showPaymeraCard && paymeraUrl != null) {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(stringResource(R.string.checkout_pay_with_paymera), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                            Text(stringResource(R.string.checkout_paymera_instruction), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Button(
                                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, paymeraUrl?.let { Uri.parse(it) })) },
                                modifier = Modifier.fillMaxWidth()
                            ) {  Text(stringResource(R.string.checkout_open_payment_page), style = MaterialTheme.typography.labelLarge)   }
                            OutlinedButton(
                                onClick = {
                                    // Checks the transaction id returned at initiation.
                                    // showSnackbar suspends until the snackbar is dismissed, so my
                                    // QR codes opens only after the success message has shown.
                                    coroutineScope.launch {
                                        // The status check reads the transaction uuid from its
                                        // state holder and receives the pre-resolved success text
                                        // and the navController for what follows a confirmed
                                        // payment.
                                        checkPaymeraStatus(viewModel, snackbarHostState, successText, navController, paymeraPaymentUuidState)
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {  Text(stringResource(R.string.checkout_completed_payment), style = MaterialTheme.typography.labelLarge)  }
                        }
                    }
                }

                // The card is composed only while qrData is non-null. The lambda parameter gives
                // the rest of the block a non-null value.
                qrData?.let { data ->
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), elevation = CardDefaults.cardElevation(6.dp)) {
                        Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            Text(stringResource(R.string.checkout_activation_qr_ready), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                            Text(stringResource(R.string.checkout_activation_qr_instruction), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // The bitmap is generated at 200 and drawn at 150dp. When
                            // generateQrBitmap returns null, the image is skipped, but the raw
                            // code text below still shows.
                            generateQrBitmap(data, 200)?.let { Image(bitmap = it.asImageBitmap(),  contentDescription = null, modifier = Modifier.size(150.dp))            }
                            Text(data, style = MaterialTheme.typography.bodySmall)
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                                // This copies the raw code under the clip label "QR Code". The
                                // confirmation snackbar runs in a coroutine because showSnackbar
                                // suspends.
                                OutlinedButton(onClick = {
                                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("QR Code", data))
                                    coroutineScope.launch { snackbarHostState.showSnackbar(copiedText) }
                                }, modifier = Modifier.weight(1f)) {
                                    Text(stringResource(R.string.checkout_copy_code), style = MaterialTheme.typography.labelSmall)
                                }
                                Button(onClick = {
                                    navController.navigate("qr_display?data=${Uri.encode(data)}")
                                }, modifier = Modifier.weight(1f)) {
                                    Text(stringResource(R.string.checkout_open_fullscreen_qr), style = MaterialTheme.typography.labelSmall)
                                }
                            }
                            // Done only pops this screen. It does not clear any of the payment
                            // state.
                            Button(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.checkout_done), style = MaterialTheme.typography.labelLarge)   }
                        }
                    }
                }
            }

            // Blocking overlay while a payment request is running
            if (isLoading) {
                // The overlay is drawn after the Column inside the same Box, so it sits on top.
                // Its empty clickable consumes taps so nothing underneath can be pressed while
                // isLoading is true.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.45f))
                        .clickable(onClick = {}),
                    contentAlignment = Alignment.Center
                ) {
                    Card(shape = RoundedCornerShape(16.dp)) {
                        Row(
                            modifier = Modifier.padding(24.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator()
                            Text(stringResource(R.string.checkout_processing_payment))
                        }
                    }
                }
            }
        }
    }
}
