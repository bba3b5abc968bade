/*
 * Keeps the retry button's content as one shared lambda that shows the localized retry text, so
 * the error screen reuses it on each recomposition.
 */
package com.dralerix.shamvpn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object ComposableSingletons {
    internal val retryButtonText: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.Main_Activity_retry))
        }
}
