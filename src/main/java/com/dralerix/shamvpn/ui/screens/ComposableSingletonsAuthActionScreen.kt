/*
 * Holds shared composable lambdas for the auth action screen. A snackbar renderer uses the same
 * 8dp sides, 40dp bottom and 5dp corners as the activation one. Two receiverless text lambdas show
 * the AuthAction_email and AuthAction_otp strings.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dralerix.shamvpn.R

val authActionSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
        snackbarData = data,

        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 40.dp),

        shape = RoundedCornerShape(5.dp),
    )

}

/**
 * With no receiver, this lambda can go wherever a plain composable is expected.
 */
val authActionEmailText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.AuthAction_email))
}

val authActionOtpText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.AuthAction_otp))
}
