/*
 * Holds a filtered, paged notification list for the UI and exposes it as read-only StateFlows.
 * loadNotifications replaces the list with the first page of 20 for a filter. loadMore then
 * appends the next page, using the id of the last loaded item as the cursor. Read-status changes
 * patch only matching items once the server reports success. The filter and cursor live in private
 * fields, so loadMore does nothing until a loadNotifications call has loaded at least one item.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.ReadNotificationRequest
import com.dralerix.shamvpn.data.model.NotificationModel
import com.dralerix.shamvpn.data.repository.UserApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val userRepo: UserApiRepository
) : ViewModel() {

    private val _notifications = MutableStateFlow<List<NotificationModel>>(emptyList())
    val notifications: StateFlow<List<NotificationModel>> = _notifications.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    /**
     * Cursor for the next page. It holds the id of the last item loaded, or null when nothing has
     * loaded yet or the latest page came back empty.
     */
    private var currentLastId: ULong? = null
    private var currentIsRead: Int? = null
    private var currentCreatedAfter: String? = null
    private var loadMoreJob: Job? = null

    fun loadNotifications(isRead: Int?, createdAfter: String?) {
        // A page of the previous filter still loading is dropped.
        loadMoreJob?.cancel()
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // Clearing the cursor first makes loadMore return early while the new filter loads, so
            // it cannot fetch a page from the old cursor.
            currentLastId = null
            currentIsRead = isRead
            currentCreatedAfter = createdAfter

            try {
                val result = userRepo.filterNotifications(
                    isRead = isRead,
                    createdAfter = createdAfter,
                    lastId = null,
                    limit = 20
                )
                if (result.isSuccess) {
                    _notifications.value = result.data?.elements ?: emptyList()
                    // A full page means more may follow: 20 items set hasMore to true and 7 set it
                    // to false. If the last page holds exactly 20, the next loadMore gets an empty
                    // page, which clears hasMore and the cursor.
                    _hasMore.value = (result.data?.elements?.size ?: 0) >= 20
                    currentLastId = result.data?.elements?.lastOrNull()?.id?.toULong()
                } else {
                    _error.value = result.errorMessage
                }
            } catch (e: Exception) {
                _error.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadMore() {
        currentLastId ?: return
        // Stops overlapping page requests and any request after an empty or short page.
        if (_isLoadingMore.value || !_hasMore.value) return

        loadMoreJob = viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                val result = userRepo.filterNotifications(
                    isRead = currentIsRead,
                    createdAfter = currentCreatedAfter,
                    lastId = currentLastId,
                    limit = 20
                )
                if (result.isSuccess) {
                    val elements = result.data?.elements ?: emptyList()
                    // update appends to whatever list is current when the page arrives, so it
                    // keeps earlier pages and any read-status patches made in the meantime.
                    _notifications.update { it + elements }
                    _hasMore.value = elements.size >= 20
                    currentLastId = elements.lastOrNull()?.id?.toULong()
                }
            } catch (e: Exception) {
                // Failures while paging are ignored; the current list stays as it is
            } finally {
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * 1 marks a notification as read and 0 as unread, in the same Int form used by the isRead
     * filter.
     */
    fun markAsRead(id: Long) = updateReadStatus(id, 1)
    fun markAsUnread(id: Long) = updateReadStatus(id, 0)

    private fun updateReadStatus(id: Long, isRead: Int) {
        viewModelScope.launch {
            val result = userRepo.updateNotificationReadStatus(
                notificationId = id.toULong(),
                readNotificationRequest = ReadNotificationRequest(id.toULong(), isRead)
            )
            if (result.isSuccess) {
                // Only items whose id matches are copied with the new flag. A failed request
                // leaves the list unchanged and sets no error.
                _notifications.update { list ->
                    list.map { if (it.id == id) it.copy(isRead = isRead) else it }
                }
            }
        }
    }
}
