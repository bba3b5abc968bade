package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController

suspend fun checkPaymeraStatus(viewModel: SubscriptionViewModel, snackbarHostState: SnackbarHostState, paymentSuccess: String, navController: NavController, invoiceUuid: String) {
    // The status is looked up by the invoice, as the API path names it.
    val response = viewModel.checkPaymeraStatus(invoiceUuid)
    // A failed call or any status but "completed" is treated as unpaid.
    if (response.isSuccess() && response.data?.status == "completed") {
        snackbarHostState.showSnackbar(paymentSuccess)
        navController.navigate("my_qr_codes") {
            popUpTo("cart") { inclusive = false }
        }
    } else {
        snackbarHostState.showSnackbar("Payment not completed yet. Try again later.")
    }
}
