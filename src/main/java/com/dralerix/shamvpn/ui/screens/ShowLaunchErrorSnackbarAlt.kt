/*
 * Shows a launch error message in a snackbar without blocking the caller.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun showLaunchErrorSnackbarAlt(scope: CoroutineScope, snackbarHostState: SnackbarHostState, launchErrorMsg: String) {
    // showSnackbar suspends until dismissed, hence the new coroutine.
    scope.launch {
        snackbarHostState.showSnackbar(message = launchErrorMsg)
    }
}
