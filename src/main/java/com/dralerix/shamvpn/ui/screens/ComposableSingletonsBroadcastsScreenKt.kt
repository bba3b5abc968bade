package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

/**
 * Each value is one shared content block, so callers receive the same instance on every
 * recomposition.
 */
object ComposableSingletonsBroadcastsScreenKt {

	/**
	 * Resolved during composition, so the text follows the current locale.
	 */
	internal val `lambda$-279836581`: @Composable () -> Unit = {
		Text(stringResource(R.string.Broadcasts_title))
	}

	/**
	 * The RowScope receiver fits Row-laid slots such as Material3 Button content.
	 */
	internal val `lambda$654486791`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.retry))
	}

	internal val `lambda$1557203109`: @Composable () -> Unit = {
		Text(stringResource(R.string.all))
	}

	internal val `lambda$591931100`: @Composable () -> Unit = {
		Text(stringResource(R.string.unread))
	}

	internal val `lambda$-1167428771`: @Composable () -> Unit = {
		Text(stringResource(R.string.read))
	}

	internal val `lambda$1295438279`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.mark_as_unread))
	}

	internal val `lambda$-2037661040`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.Broadcasts_mark_read))
	}

	internal val `lambda$-1870591785`: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.load_more))
	}
}
