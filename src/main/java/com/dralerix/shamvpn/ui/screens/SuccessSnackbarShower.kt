/*
 * Shows the fixed success message in the snackbar host, suspending until that snackbar is
 * dismissed.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

internal class SuccessSnackbarShower(
    private val snackbarHostState: SnackbarHostState,
    private val success: String
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar(success)
    }
}
