/*
 * Keeps the read and time filters as local state and loads through a LaunchedEffect keyed on both,
 * so the first composition and each filter change start a fresh load. Retry reuses the current
 * pair, while loadMore is given no filters, so paging continues from whatever the view model kept
 * from the last load. The view model's flows pick one of four contents in fixed order: loading,
 * error, empty, then the list with an optional load-more footer. Each card toggles its own read
 * state by id through markAsRead or markAsUnread.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons
import com.dralerix.shamvpn.utils.LanguagePrefs

/**
 * Lists the announcements sent to all users, filtered by read state, with loading, error and
 * empty states, paging by a load-more button and a read/unread toggle per item. The time filter
 * is offered with the unread filter only, since the view model applies it only there.
 */
@Composable
fun BroadcastsScreen(
    navController: NavController,
    viewModel: BroadcastsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // Until the stored language emits, "ar" is assumed; it picks the arrow and whether cards show
    // the Arabic or English title and body.
    val language by LanguagePrefs.getLanguage(context).collectAsState("ar")
    val broadcasts by viewModel.broadcasts.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val error by viewModel.error.collectAsState()
    val hasMore by viewModel.hasMore.collectAsState()

    // Read filter: -1 = all, 0 = unread, 1 = read
    var readFilter by remember { mutableIntStateOf(-1) }
    // Not reset when another read filter is chosen. It stays part of the effect key, is sent with
    // every load, and reappears selected when unread is chosen again.
    var timeFilter by remember { mutableStateOf(TimeFilter.ALL) }
    // Cleared on the first back tap so a quick second tap cannot pop a second screen.
    var showBack by remember { mutableStateOf(true) }

    // Reloads from the first page whenever either filter changes.
    LaunchedEffect(readFilter, timeFilter) {
        // On first composition this loads with -1 and TimeFilter.ALL; after that, only a change to
        // either key runs it again.
        viewModel.loadBroadcasts(readFilter, timeFilter)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsBroadcastsScreenKt.broadcastsTitleText,
                navigationIcon = {
                    IconButton(
                        onClick = {
                            if (navController.previousBackStackEntry != null) {
                                // Nothing happens on the start destination, where there is no
                                // entry below; the button then stays enabled.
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
                // Tapping the chip that is already selected writes the same value, which leaves
                // the effect keys equal, so no reload starts.
                FilterChip(
                    selected = readFilter == -1,
                    onClick = { readFilter = -1 },
                    label = ComposableSingletonsBroadcastsScreenKt.broadcastsFilterAllText,
                    enabled = !isLoading
                )
                FilterChip(
                    selected = readFilter == 0,
                    onClick = { readFilter = 0 },
                    label = ComposableSingletonsBroadcastsScreenKt.broadcastsFilterUnreadText,
                    enabled = !isLoading
                )
                FilterChip(
                    selected = readFilter == 1,
                    onClick = { readFilter = 1 },
                    label = ComposableSingletonsBroadcastsScreenKt.broadcastsFilterReadText,
                    enabled = !isLoading
                )
            }
            // Hidden for all and read, though those loads still receive the current timeFilter.
            if (readFilter == 0) {
                InboxTimeFilterRow(selected = timeFilter, enabled = !isLoading) { timeFilter = it }
            }

            when {
                isLoading -> InboxLoadingState(stringResource(R.string.loading_broadcasts))

                // error is read through a delegated property, which Kotlin cannot smart-cast, so
                // orEmpty turns it into a non-null String for the message. Retry passes the
                // current filters, the same pair the effect used.
                error != null -> InboxErrorState(
                    message = error.orEmpty(),
                    onRetry = { viewModel.loadBroadcasts(readFilter, timeFilter) },
                    retryContent = ComposableSingletonsBroadcastsScreenKt.broadcastsRetryButtonContent
                )

                // Shown only when there is no error, so a failed load shows the error rather than
                // an empty inbox.
                broadcasts.isEmpty() -> InboxEmptyState(
                    title = stringResource(R.string.no_broadcasts),
                    description = stringResource(R.string.Broadcasts_empty)
                )

                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keyed by id so a card keeps its place and state when its read flag flips.
                    // Two broadcasts with the same id would make LazyColumn throw, since keys must
                    // be unique.
                    items(items = broadcasts, key = { it.id.toLong() }) { broadcast ->
                        // A missing is_read counts as unread.
                        val isRead = broadcast.isRead == 1
                        // The toggle follows the state shown: a read card calls markAsUnread, and
                        // anything else calls markAsRead.
                        InboxItemCard(
                            title = if (language == "ar") broadcast.titleAr else broadcast.titleEn,
                            body = if (language == "ar") broadcast.bodyAr else broadcast.bodyEn,
                            isRead = isRead,
                            onToggleRead = {
                                if (isRead) viewModel.markAsUnread(broadcast.id)
                                else viewModel.markAsRead(broadcast.id)
                            },
                            markReadContent = ComposableSingletonsBroadcastsScreenKt.broadcastsMarkAsReadButtonContent,
                            markUnreadContent = ComposableSingletonsBroadcastsScreenKt.broadcastsMarkAsUnreadButtonContent
                        )
                    }
                    // The footer is the list's last item, so it appears only after scrolling to
                    // the end, and it is gone once hasMore turns false.
                    if (hasMore) {
                        item {
                            InboxLoadMoreFooter(
                                isLoadingMore = isLoadingMore,
                                onLoadMore = viewModel::loadMore,
                                content = ComposableSingletonsBroadcastsScreenKt.broadcastsLoadMoreButtonContent
                            )
                        }
                    }
                }
            }
        }
    }
}
