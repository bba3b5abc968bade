/*
 * Shows the exit message and suspends until the snackbar is dismissed.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showExitMessageSnackbar(
    snackbarHostState: SnackbarHostState,
    exitMessage: String,
) {
    snackbarHostState.showSnackbar(exitMessage)
}
