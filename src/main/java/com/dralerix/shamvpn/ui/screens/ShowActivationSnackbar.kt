package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showActivationSnackbar(
    snackbarHostState: SnackbarHostState,
    mode: String,
    wrongActivation: String,
    invoiceNotActivation: String
) {
    // Only INVOICE selects wrongActivation; any other mode string, including unknown ones, selects
    // invoiceNotActivation.
    val msg = if (mode == ActivationModes.INVOICE) wrongActivation else invoiceNotActivation
    snackbarHostState.showSnackbar(msg)
}
