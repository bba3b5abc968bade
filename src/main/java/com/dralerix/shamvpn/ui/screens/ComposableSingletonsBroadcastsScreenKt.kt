/*
 * Keeps composable lambdas, each created once in this object, that render one Text from a string
 * resource for the broadcasts title, the all, unread and read filters, and the action buttons.
 * Each resource is resolved when its lambda composes, so the text follows the current locale.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

object ComposableSingletonsBroadcastsScreenKt {

	internal val broadcastsTitleText: @Composable () -> Unit = {
		Text(stringResource(R.string.Broadcasts_title))
	}

	/**
	 * The RowScope receiver matches Material3 button content slots, while the title and filter
	 * texts take no receiver.
	 */
	internal val broadcastsRetryButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.retry))
	}

	internal val broadcastsFilterAllText: @Composable () -> Unit = {
		Text(stringResource(R.string.all))
	}

	internal val broadcastsFilterUnreadText: @Composable () -> Unit = {
		Text(stringResource(R.string.unread))
	}

	internal val broadcastsFilterReadText: @Composable () -> Unit = {
		Text(stringResource(R.string.read))
	}

	internal val broadcastsMarkAsUnreadButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.mark_as_unread))
	}

	internal val broadcastsMarkAsReadButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.Broadcasts_mark_read))
	}

	internal val broadcastsLoadMoreButtonContent: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.load_more))
	}
}
