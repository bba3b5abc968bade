/*
 * Checks the stored PayMera payment once: a completed status shows the success text and opens the
 * QR codes screen, and any other result shows a retry hint.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

suspend fun checkPaymeraStatus(viewModel: SubscriptionViewModel, snackbarHostState: SnackbarHostState, paymentSuccess: String, navController: NavController, paymeraPaymentUuid: MutableState<String?>) {
    val response = viewModel.checkPaymeraStatus(paymeraPaymentUuid.value!!)
    if (response.isSuccess() && response.data?.status == "completed") {
        snackbarHostState.showSnackbar(paymentSuccess)
        navController.navigate("my_qr_codes") {
            // Clears the back stack above cart but keeps cart, so pressing back returns there.
            popUpTo("cart") { inclusive = false }
        }
    } else {
        snackbarHostState.showSnackbar("Payment not completed yet. Try again later.")
    }
}
