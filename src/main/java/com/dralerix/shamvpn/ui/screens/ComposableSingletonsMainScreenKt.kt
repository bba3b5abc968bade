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

/**
 * Each lambda is held in a val, so one instance is reused on every recomposition. None captures
 * outer state, which lets them be shared.
 */
internal object ComposableSingletonsMainScreenKt {
  internal val lambda_652511533: @Composable () -> Unit = {
    FontAwesomeIcon(text = "\uf0a1")
  }

  internal val lambda_1186281814: @Composable () -> Unit = {
    FontAwesomeIcon(text = "\uf0f3")
  }

  internal val lambda581676976: @Composable () -> Unit = {
    FontAwesomeIcon(text = "\uf142")
  }

  internal val lambda1906035107: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.MainScreen_home))
  }

  internal val lambda_959514023: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.Shared_Settings_title))
  }

  /**
   * Bottom padding is 40dp against 8dp on the other sides, so the snackbar sits 32dp higher than
   * its side margins. Corners are rounded at 5dp.
   */
  internal val lambda821813808: @Composable (SnackbarData) -> Unit = { data ->
    Snackbar(
      modifier = Modifier.padding(8.dp, 8.dp, 8.dp, 40.dp),
      snackbarData = data,
      shape = RoundedCornerShape(5.dp)
    )
  }

  /**
   * This is the only label here tinted with the theme's outline colour. The other skip label below
   * keeps the default text colour.
   */
  internal val lambda_2006934320: @Composable RowScope.() -> Unit = {
    val skipText = stringResource(id = R.string.skip)
    val labelLarge = MaterialTheme.typography.labelLarge
    val outline = MaterialTheme.colorScheme.outline
    Text(
      text = skipText,
      color = outline,
      style = labelLarge
    )
  }

  internal val lambda_1753078751: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_website),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val lambda_1862614685: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_play_store),
      style = MaterialTheme.typography.labelLarge
    )
  }

  /**
   * This shows the same text as the earlier play-store label but is a separate val, so editing one
   * leaves the other unchanged.
   */
  internal val lambda1328224568: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_play_store),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val lambda734667510: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.update_website),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val lambda_1348347653: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.skip),
      style = MaterialTheme.typography.labelLarge
    )
  }

  internal val lambda350628108: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.RateUs_later))
  }

  internal val lambda646633422: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.RateUs_submit))
  }

  internal val lambda_1885409004: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.MainScreen_selectCountries))
  }
}
