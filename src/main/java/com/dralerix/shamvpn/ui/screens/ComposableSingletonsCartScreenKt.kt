package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

/**
 * Shared content blocks: each value is one instance reused across recompositions.
 */
object `ComposableSingletons$CartScreenKt` {

	internal val `lambda$1198714570`: @Composable () -> Unit = {
		Text(stringResource(R.string.cart_title))
	}

	/**
	 * The RowScope receiver fits Row-based slots such as Material3 Button content.
	 */
	internal val `lambda$-1389464148`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.retry))
	}

	internal val `lambda$-765876382`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.cart_pay_now))
	}

	internal val `lambda$-1051542072`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.cart_share))
	}
}
