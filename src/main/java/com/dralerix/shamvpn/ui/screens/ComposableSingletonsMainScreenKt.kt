/*
 * Holds fixed composable lambdas that the main screen can hand to Compose slots: toolbar icons,
 * title and menu text, a snackbar, and labels for the update, rating and country-selection
 * buttons. Each is a val on a singleton object, so the same lambda instance is reused instead of
 * being rebuilt on each recomposition. Strings and theme values are read inside the lambdas at
 * composition time, so they follow the caller's current locale and theme.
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

internal object ComposableSingletonsMainScreenKt {
  internal val broadcastsIcon: @Composable () -> Unit = {
    FontAwesomeIcon(text = FontAwesomeIcons.BULLHORN)
  }

  internal val notificationsIcon: @Composable () -> Unit = {
    FontAwesomeIcon(text = FontAwesomeIcons.BELL)
  }

  internal val menuIcon: @Composable () -> Unit = {
    FontAwesomeIcon(text = FontAwesomeIcons.MORE_VERT)
  }

  internal val homeTitleText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.MainScreen_home))
  }

  internal val settingsMenuItemText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.Shared_Settings_title))
  }

  /**
   * Padding is start, top, end, bottom, so 8, 8, 8, 40 keeps an 8dp margin on three sides and
   * lifts the snackbar 40dp above the bottom edge; corners are rounded to 5dp.
   */
  internal val mainSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
      modifier = Modifier.padding(8.dp, 8.dp, 8.dp, 40.dp),
      snackbarData = data,
      shape = RoundedCornerShape(5.dp)
    )
  }

  /**
   * The RowScope receiver matches a Material button's content slot. This skip label alone takes
   * the outline color, so it reads as weaker than the update choices beside it.
   */
  internal val updateSkipButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.skip),
      color = MaterialTheme.colorScheme.outline,
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val updateWebsiteButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_website),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val updatePlayStoreButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_play_store),
      style = MaterialTheme.typography.labelLarge
    )
  }

  /**
   * Same content as updatePlayStoreButtonText but a separate instance, so changing one label
   * leaves the other as it is.
   */
  internal val updateAlertPlayStoreButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_play_store),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val updateAlertWebsiteButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_website),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val updateAlertSkipButtonText: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.skip),
      style = MaterialTheme.typography.labelLarge
    )
  }

  /**
   * Unstyled text here takes the button's default content color and text style.
   */
  internal val rateLaterButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.RateUs_later))
  }

  internal val rateSubmitButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.RateUs_submit))
  }

  internal val selectCountriesButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.MainScreen_selectCountries))
  }
}
