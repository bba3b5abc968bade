package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showActivationSnackbar(
    snackbarHostState: SnackbarHostState,
    mode: String,
    wrongInvoiceQr: String,
    wrongActivationQr: String
) {
    // Only INVOICE selects wrongInvoiceQr; any other mode string, including unknown ones, selects
    // wrongActivationQr.
    val msg = if (mode == ActivationModes.INVOICE) wrongInvoiceQr else wrongActivationQr
    snackbarHostState.showSnackbar(msg)
}
