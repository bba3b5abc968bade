package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.model.BroadcastWithUserStatus
import com.dralerix.shamvpn.data.model.CreateClientBroadcastJunctionRequest
import com.dralerix.shamvpn.data.repository.UserApiRepository
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BroadcastsViewModel @Inject constructor(
    private val userRepo: UserApiRepository,
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _broadcasts = MutableStateFlow<List<BroadcastWithUserStatus>>(emptyList())
    val broadcasts: StateFlow<List<BroadcastWithUserStatus>> = _broadcasts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    private var currentLastId: ULong? = null
    private var currentReadFilter: Int = -1
    private var currentTimeFilter: TimeFilter = TimeFilter.ALL
    private var loadMoreJob: Job? = null

    fun loadBroadcasts(readFilter: Int, timeFilter: TimeFilter) {
        // A page of the previous filter still loading is dropped.
        loadMoreJob?.cancel()
        currentReadFilter = readFilter
        currentTimeFilter = timeFilter
        currentLastId = null
        
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                // Unread filter uses the timeline RPC
                val result = if (readFilter == 0) {
                    userRepo.filterUnreadBroadcastsByTimeline(
                        startAfter = timeFilter.toCreatedAfter(),
                        lastId = null,
                        limit = 15
                    )
                } else {
                    // Generic filter for All and Read
                    userRepo.filterBroadcasts(
                        lastId = null,
                        limit = 15,
                        isRead = if (readFilter == -1) null else readFilter
                    )
                }
                
                if (result.isSuccess) {
                    val data = result.data?.elements ?: emptyList()
                    _broadcasts.value = data
                    _hasMore.value = data.size >= 15
                    currentLastId = result.data?.elements?.lastOrNull()?.id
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
        if (currentLastId == null || _isLoadingMore.value || !_hasMore.value) return
        loadMoreJob = viewModelScope.launch {
        _isLoadingMore.value = true
        try {
            val result = if (currentReadFilter == 0) {
                userRepo.filterUnreadBroadcastsByTimeline(
                    startAfter = currentTimeFilter.toCreatedAfter(),
                    lastId = currentLastId,
                    limit = 15
                )
            } else {
                userRepo.filterBroadcasts(
                    lastId = currentLastId,
                    limit = 15,
                    isRead = if (currentReadFilter == -1) null else currentReadFilter
                )
            }
            
            if (result.isSuccess) {
                val data = result.data?.elements ?: emptyList()

                _broadcasts.update { it + data }

                _hasMore.value = data.size >= 15

                currentLastId = data.lastOrNull()?.id
            }

        } finally {
            _isLoadingMore.value = false
        }
    }
    }

    fun markAsRead(id: ULong) {
        updateReadStatus(id, 1)
    }

    fun markAsUnread(id: ULong) {
        updateReadStatus(id, 0)
    }
    private fun updateReadStatus(id: ULong, isRead: Int) {
        viewModelScope.launch {
            val clientData = secureStorage.getClientData() ?: return@launch
            val request = CreateClientBroadcastJunctionRequest(
                clientId = clientData.userId,
                broadcastId = id,
                isRead = isRead
            )
            val result = userRepo.createBroadcastJunction(request)
            if (result.isSuccess) {
                _broadcasts.update { current ->
                    current.map {
                        if (it.id == id) {
                            it.copy(isRead = isRead)
                        } else it
                    }
                }
            }
        }
    }
}
