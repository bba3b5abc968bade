/*
 * Holds once-created composable lambdas for the cart title and the retry, pay-now and share button
 * labels, each one Text read from a string resource at composition.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

object ComposableSingletonsCartScreenKt {

	internal val cartTitleText: @Composable () -> Unit = {
		Text(stringResource(R.string.cart_title))
	}

	/**
	 * The RowScope receiver lets it be passed straight in as button content.
	 */
	internal val cartRetryButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.retry))
	}

	internal val cartPayNowButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.cart_pay_now))
	}

	internal val cartShareButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.cart_share))
	}
}
