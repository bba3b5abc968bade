/*
 * Top-level composable lambdas that draw the fixed labels of a notifications screen: a title, the
 * all, unread and read filter labels, and button bodies for retry, marking read or unread, and
 * loading more. Each is one Text whose string resource is resolved at composition. Values with a
 * RowScope receiver fit row-based button content slots; the rest take no receiver.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

internal val notificationsTitleText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.Notifications_title)
    )
}

/**
 * This uses the same retry string as the QR screen's retry content, but it is a separate value, so
 * each screen can change its own.
 */
internal val notificationsRetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.retry)
    )
}

internal val notificationsFilterAllText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.all)
    )
}

internal val notificationsFilterUnreadText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.unread)
    )
}

internal val notificationsFilterReadText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.read)
    )
}

internal val markAsUnreadButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.mark_as_unread)
    )
}

internal val markAsReadButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.Notifications_mark_read)
    )
}

internal val loadMoreButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.load_more)
    )
}
