/*
 * Holds the login screen's title, field labels, button captions and snackbar as composable lambdas
 * created once in an object and handed to slots unchanged on each recomposition. Each text is read
 * from string resources when its lambda runs.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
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

internal object LoginScreenSingletons {
    val loginTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.Login_title))
    }

    /**
     * This uses the same padding and 5 dp corners as the contact screen's snackbar, so messages on
     * both screens sit at one height.
     */
    val loginSnackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 40.dp),
            shape = RoundedCornerShape(5.dp)
        )
    }

    val loginEmailLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.Login_email))
    }

    val loginPasswordLabel: @Composable () -> Unit = {
        Text(text = stringResource(R.string.Login_password))
    }

    /**
     * The RowScope receiver matches a Material button's content slot, so this lambda can be passed
     * directly as button content.
     */
    val forgotQuestionButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.Login_btn_forgot_question))
    }

    val createAccountButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.Login_btn_create_account))
    }

}
