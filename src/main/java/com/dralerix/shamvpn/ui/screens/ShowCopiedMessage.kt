/*
 * Shows the given copied text in a snackbar and suspends until it is dismissed.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showCopiedMessage(snackbarHostState: SnackbarHostState, copied: String) {
    snackbarHostState.showSnackbar(copied)
}
