/*
 * Confirms payment for the current invoice through the view model and updates the screen's shared
 * Compose state from the result. The processing flag is raised around the call; afterwards a
 * returned QR code is stored, or a snackbar is shown and the screen is left, and the OTP dialog is
 * closed last.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.dralerix.shamvpn.data.model.ConfirmMtnPaymentResponse
import com.dralerix.shamvpn.data.model.ConfirmSyriatelPaymentResponse
import com.dralerix.shamvpn.data.model.InvoiceModel
import com.dralerix.shamvpn.data.model.PaymentGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun submitPayment(
    scope: CoroutineScope,
    viewModel: SubscriptionViewModel,
    snackbarHostState: SnackbarHostState,
    navController: NavController,
    isProcessing: MutableState<Boolean>,
    invoice: MutableState<InvoiceModel?>,
    selectedGateway: MutableState<PaymentGateway?>,
    otpCode: MutableState<String>,
    mtnOperationNumber: MutableState<Int?>,
    phoneNumber: MutableState<String>,
    paymentResultQr: MutableState<String?>,
    showOtpDialog: MutableState<Boolean>
) {
    scope.launch {
        isProcessing.value = true
        // Invoice and gateway must both be set first, or !! throws inside the coroutine.
        val result = viewModel.confirmPayment(
            invoice.value!!.uuid,
            selectedGateway.value!!.id,
            otpCode.value,
            mtnOperationNumber.value,
            phoneNumber.value
        )
        isProcessing.value = false
        if (result.isSuccess) {
            val data = result.data
            // The QR code comes from either the Syriatel or the MTN response type; any other type
            // yields null.
            val qr = (data as? ConfirmSyriatelPaymentResponse)?.qrCode
                ?: (data as? ConfirmMtnPaymentResponse)?.qrCode
            // Show the QR code right away if the gateway returned one; otherwise leave the screen
            if (qr != null && qr.isNotEmpty()) {
                paymentResultQr.value = qr
            } else {
                snackbarHostState.showSnackbar(message = "Payment successful! QR code will be emailed.")
                navController.popBackStack()
            }
        } else {
            snackbarHostState.showSnackbar(message = result.errorMessage ?: "Confirmation failed")
        }
        // Reached only after any snackbar is dismissed, on success and failure alike.
        showOtpDialog.value = false
    }
}
