/*
 * Clears the MainViewModel error only after the snackbar is dismissed, because showSnackbar
 * suspends until then.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarAndClearError(
    snackbarHostState: SnackbarHostState,
    message: String,
    mainViewModel: MainViewModel
) {
    snackbarHostState.showSnackbar(message)
    mainViewModel.clearError()
}
