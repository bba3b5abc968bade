/*
 * Keeps the contact screen's title and snackbar as composable lambdas built once in an object, so
 * callers pass the same instances on every recomposition.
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

object ContactSupportScreenSingletons {
    internal val contactUsTitle = @Composable {
        Text(text = stringResource(R.string.ContactUsScreen_title))
    }

    /**
     * Bottom padding of 40 dp, against 8 dp on the other sides, raises the snackbar off the
     * screen's lower edge.
     */
    internal val contactSnackbar: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp, top = 8.dp, bottom = 40.dp),
            shape = RoundedCornerShape(5.dp)
        )
    }

}
