/*
 * Keeps onboarding-screen content in top-level composable lambda values, so screens pass these
 * same instances into slots for the title, icon, snackbar and buttons instead of writing inline
 * lambdas.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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

internal val AppNameText: @Composable () -> Unit = { Text(text = stringResource(R.string.app_name)) }

internal val onboardingMenuIcon: @Composable () -> Unit = { FontAwesomeIcon(text = FontAwesomeIcons.MORE_VERT) }

/**
 * Renders the SnackbarData it is given; the 40 dp bottom padding sets it further from the bottom
 * edge than the 8 dp on the other sides.
 */
internal val onboardingSnackbar: @Composable (SnackbarData) -> Unit = {
    Snackbar(
        it,
        modifier = Modifier.padding(start = 8.dp, top = 8.dp, bottom = 40.dp, end = 8.dp),
        shape = RoundedCornerShape(5.dp)
    )
}

internal val loginButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.Onboarding_btn_login_string)) }

/**
 * copy() with no arguments leaves the primary colour unchanged, so this label differs from the
 * login label only by colour.
 */
internal val signupButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.Onboarding_btn_signup_string),
        color = MaterialTheme.colorScheme.primary.copy()
    )
}
