/*
 * Collects the composable slot lambdas for the VPN settings screen: the retry button text, the
 * country-selection title, a rotate icon and a snackbar renderer. As object vals, each lambda is
 * created once and reused across recompositions, while stringResource still looks up its text
 * during composition.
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
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons

internal object VpnSettingsScreenComposableSingletons {
val vpnSettingsRetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.VpnSettings_retry))
}

/**
 * The padding and corner shape are the same as the settings screen's snackbar.
 */
val vpnSettingsSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 40.dp),
        shape = RoundedCornerShape(5.dp),
    )
}

val vpnSettingsTitleText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.VpnSettings_select_countries))
}

/**
 * No size is passed, so FontAwesomeIcon's default size applies here, unlike the 14 sp copy icons.
 */
val refreshIcon: @Composable () -> Unit = {
    FontAwesomeIcon(FontAwesomeIcons.ROTATE)
}
}
