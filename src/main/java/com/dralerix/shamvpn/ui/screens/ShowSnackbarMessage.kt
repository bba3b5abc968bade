/*
 * Shows a message on the given snackbar host, suspending until it is dismissed.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, msg: String) {
    snackbarHostState.showSnackbar(msg)
}
