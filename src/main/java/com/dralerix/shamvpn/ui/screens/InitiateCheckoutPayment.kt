/*
 * Starts payment of the current invoice through the selected gateway and sets the screen state for
 * the next step. Syriatel and MTN get an OTP dialog, and PayMera gets checkout buttons backed by
 * the returned payment id and URL. Failures show as snackbars.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.dralerix.shamvpn.data.model.InitiateMtnPaymentResponse
import com.dralerix.shamvpn.data.model.InitiatePaymeraPaymentResponse
import com.dralerix.shamvpn.data.model.InvoiceModel
import com.dralerix.shamvpn.data.model.PaymentGateway

suspend fun initiateCheckoutPayment(viewModel: SubscriptionViewModel, snackbarHostState: SnackbarHostState, isProcessing: MutableState<Boolean>, invoice: MutableState<InvoiceModel?>, selectedGateway: MutableState<PaymentGateway?>, phoneNumber: MutableState<String>, showOtpDialog: MutableState<Boolean>, mtnOperationNumber: MutableState<Int?>, paymeraPaymentUuid: MutableState<String?>, paymeraCheckoutUrl: MutableState<String>, showPaymeraButtons: MutableState<Boolean>) {
    // The processing flag covers only the view-model call and is cleared before any dialog or
    // snackbar.
    isProcessing.value = true
    // Invoice and gateway must already be set, because the non-null assertions throw otherwise.
    val response = viewModel.initiatePayment(invoice.value!!.uuid, selectedGateway.value!!.id, phoneNumber.value)
    isProcessing.value = false
    if (response.isSuccess()) {
        when (selectedGateway.value!!.id) {
            PaymentGateway.GATEWAY_SYRIATEL -> showOtpDialog.value = true
            PaymentGateway.GATEWAY_MTN -> {
                // If the data is not an MTN response, the operation number becomes null but the
                // OTP dialog still opens.
                val mtnResponse = response.data as? InitiateMtnPaymentResponse
                mtnOperationNumber.value = mtnResponse?.opNumber
                showOtpDialog.value = true
            }
            PaymentGateway.GATEWAY_PAYMERA -> {
                val paymeraResponse = response.data as? InitiatePaymeraPaymentResponse
                // A missing or differently typed payload leaves the PayMera buttons hidden and
                // reports failure instead.
                if (paymeraResponse != null) {
                    paymeraPaymentUuid.value = paymeraResponse.uuid
                    paymeraCheckoutUrl.value = paymeraResponse.checkoutUrl
                    showPaymeraButtons.value = true
                } else {
                    snackbarHostState.showSnackbar("Failed to initiate PayMera payment")
                }
            }
        }
    } else {
        snackbarHostState.showSnackbar(response.errorMessage ?: "Initiation failed")
    }
}
