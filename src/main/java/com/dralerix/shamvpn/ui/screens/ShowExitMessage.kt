/*
 * Shows the exit message as a snackbar, suspending until it is dismissed.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showExitMessage(
    snackbarHostState: SnackbarHostState,
    exitMessage: String
) {
    snackbarHostState.showSnackbar(exitMessage)
}
