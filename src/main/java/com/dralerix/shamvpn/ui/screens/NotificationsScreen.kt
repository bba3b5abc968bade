package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs

/**
 * Lists the user's notifications, filtered by read state and age, with loading, error and empty
 * states, paging by a load-more button and a read/unread toggle per item.
 */
@Composable
fun NotificationsScreen(
    navController: NavController,
    viewModel: NotificationsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")
    val notifications by viewModel.notifications.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val error by viewModel.error.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()

    // Read filter: -1 = all, 0 = unread, 1 = read
    var readFilter by remember { mutableIntStateOf(-1) }
    var timeFilter by remember { mutableStateOf(TimeFilter.ALL) }
    // Cleared on the first back tap so a quick second tap cannot pop a second screen.
    var showBack by remember { mutableStateOf(true) }

    // Reloads from the first page whenever either filter changes.
    LaunchedEffect(readFilter, timeFilter) {
        viewModel.loadNotifications(readFilter, timeFilter.toCreatedAfter())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = notificationsTitleText,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                showBack = false
                                navController.popBackStack()
                            }
                        },
                        enabled = showBack
                    ) {
                        FontAwesomeIcon(text = if (language == "ar") FontAwesomeIcons.ARROW_RIGHT else FontAwesomeIcons.ARROW_LEFT)
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The chips are disabled while loading, so a new filter cannot race the running load.
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = readFilter == -1,
                    onClick = { readFilter = -1 },
                    label = notificationsFilterAllText,
                    enabled = !isLoading
                )
                FilterChip(
                    selected = readFilter == 0,
                    onClick = { readFilter = 0 },
                    label = notificationsFilterUnreadText,
                    enabled = !isLoading
                )
                FilterChip(
                    selected = readFilter == 1,
                    onClick = { readFilter = 1 },
                    label = notificationsFilterReadText,
                    enabled = !isLoading
                )
            }
            InboxTimeFilterRow(selected = timeFilter, enabled = !isLoading) { timeFilter = it }

            when {
                isLoading -> InboxLoadingState(stringResource(R.string.loading_notifications))

                error != null -> InboxErrorState(
                    message = error.orEmpty(),
                    onRetry = { viewModel.loadNotifications(readFilter, timeFilter.toCreatedAfter()) },
                    retryContent = notificationsRetryButtonContent
                )

                notifications.isEmpty() -> InboxEmptyState(
                    title = stringResource(R.string.no_notifications),
                    description = stringResource(R.string.Notifications_empty)
                )

                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(items = notifications, key = { it.id }) { notification ->
                        InboxItemCard(
                            title = if (language == "ar") notification.titleAr else notification.titleEn,
                            body = if (language == "ar") notification.bodyAr else notification.bodyEn,
                            isRead = notification.isRead == 1,
                            onToggleRead = {
                                if (notification.isRead == 1) viewModel.markAsUnread(notification.id)
                                else viewModel.markAsRead(notification.id)
                            },
                            markReadContent = markAsReadButtonContent,
                            markUnreadContent = markAsUnreadButtonContent
                        )
                    }
                    if (hasMore) {
                        item {
                            InboxLoadMoreFooter(
                                isLoadingMore = isLoadingMore,
                                onLoadMore = viewModel::loadMore,
                                content = loadMoreButtonContent
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * All / last week / last month chips, shared with the broadcasts screen.
 */
@Composable
internal fun InboxTimeFilterRow(selected: TimeFilter, enabled: Boolean, onSelect: (TimeFilter) -> Unit) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        TimeFilter.entries.forEach { filter ->
            FilterChip(
                selected = selected == filter,
                onClick = { onSelect(filter) },
                label = { Text(stringResource(filter.stringRes)) },
                enabled = enabled
            )
        }
    }
}

@Composable
internal fun InboxLoadingState(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Text(text = text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
internal fun InboxErrorState(message: String, onRetry: () -> Unit, retryContent: @Composable RowScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        // Retry calls the load directly: the filters have not changed, so the effect keyed on
        // them will not run again.
        Button(onClick = onRetry, content = retryContent)
    }
}

@Composable
internal fun InboxEmptyState(title: String, description: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Text(
            text = description,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * One notification or broadcast. Unread items are highlighted and offer mark-as-read; read ones
 * offer mark-as-unread.
 */
@Composable
internal fun InboxItemCard(
    title: String,
    body: String?,
    isRead: Boolean,
    onToggleRead: () -> Unit,
    markReadContent: @Composable RowScope.() -> Unit,
    markUnreadContent: @Composable RowScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isRead)
                MaterialTheme.colorScheme.surfaceContainer
            else
                MaterialTheme.colorScheme.secondaryContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = if (isRead) FontWeight.Normal else FontWeight.Bold
            )
            body?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            TextButton(
                onClick = onToggleRead,
                modifier = Modifier.align(Alignment.End),
                content = if (isRead) markUnreadContent else markReadContent
            )
        }
    }
}

/**
 * Shown at the end of the list while more pages exist: a spinner while a page loads, else the
 * load-more button.
 */
@Composable
internal fun InboxLoadMoreFooter(isLoadingMore: Boolean, onLoadMore: () -> Unit, content: @Composable RowScope.() -> Unit) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        if (isLoadingMore) {
            CircularProgressIndicator()
        } else {
            Button(onClick = onLoadMore, content = content)
        }
    }
}
