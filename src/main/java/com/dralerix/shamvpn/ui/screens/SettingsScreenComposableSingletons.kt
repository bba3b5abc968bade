/*
 * Holds the fixed composable slot lambdas for the settings screen: the label and title text, the
 * contact button text, the copy-icon button content and a snackbar renderer. Each lambda is a val
 * on an object, so it is built once and the same instance is passed on every recomposition.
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
import androidx.compose.ui.unit.sp

import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons

internal object SettingsScreenComposableSingletons {
val settingsLanguageLabelText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.Settings_select_lang))
}

/**
 * The RowScope receiver matches button content slots, so this lambda can be passed straight in as
 * a button's content.
 */
val contactUsButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.Settings_contact_msg))
}

val copyUserIdButtonContent: @Composable RowScope.() -> Unit = {
    FontAwesomeIcon(FontAwesomeIcons.COPY, size = 14.sp)
}

val copyDeviceIdButtonContent: @Composable RowScope.() -> Unit = {
    FontAwesomeIcon(FontAwesomeIcons.COPY, size = 14.sp)
}

val settingsTitleText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.Shared_Settings_title))
}

/**
 * Bottom padding of 40 dp, against 8 dp on the other sides, lifts the snackbar higher above the
 * lower edge.
 */
val settingsSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
        snackbarData = data,
        modifier = Modifier
            .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 40.dp),
        shape = RoundedCornerShape(5.dp),
    )
}
}
