/*
 * Defines shared composable lambdas for the activation screen. One draws a Material 3 Snackbar
 * from the SnackbarData a host passes in, and each of the others shows one localized string. As
 * top-level vals, each lambda is built once and reused, and the RowScope receiver lets most be
 * passed straight into Row-based content slots.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dralerix.shamvpn.R

/**
 * The bottom padding is 40dp while the other sides are 8dp, which keeps the snackbar raised off
 * the bottom edge.
 */
val activationSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
        snackbarData = data,

        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 40.dp),

        shape = RoundedCornerShape(5.dp),
    )

}

val activationEnterManuallyText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.activation_enter_manually))
}

val activationScanQrText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.activation_scan_qr))
}

val activationGrantCameraText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.activation_grant_camera))
}

/**
 * This lambda has no RowScope receiver, so it fits slots that take a plain composable.
 */
val activationCodeLabelText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.activation_code_label))
}

val activationActivateButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.activation_activate_button))
}
