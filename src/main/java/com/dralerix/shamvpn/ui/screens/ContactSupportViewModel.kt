/*
 * Loads support contact handles from the user API repository for the contact-support screen, with
 * loading and error flows beside the data. fetchSocialMedia runs once at construction and can be
 * called again to retry. Each run sets loading, clears the old error, then publishes either the
 * repository data or, on failure or exception, an error text plus a built-in fallback map. Loading
 * is reset in finally, so it ends false on every path.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.repository.UserApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactSupportViewModel @Inject constructor(
    private val userRepo: UserApiRepository
) : ViewModel() {
    /**
     * Null until the first fetch finishes; after a failure it holds the fallback map rather than
     * staying null.
     */
    private val _socialMediaData = MutableStateFlow<Map<String, String?>?>(null)
    val socialMediaData: StateFlow<Map<String, String?>?> = _socialMediaData.asStateFlow()

    /**
     * Starts true because init begins a fetch at once.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        fetchSocialMedia()
    }

    fun fetchSocialMedia() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val result = userRepo.getSocialMedia()
                if (result.isSuccess) {
                    _socialMediaData.value = result.data
                } else {
                    _error.value = result.errorMessage ?: "Failed to load contacts"
                    // Set fallback values
                    _socialMediaData.value = getDefaultSocialMedia()
                }
            } catch (e: Exception) {
                _error.value = e.message ?: "Unknown error"
                // Set fallback values
                _socialMediaData.value = getDefaultSocialMedia()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Contacts shown whenever the repository call fails or throws.
     */
    private fun getDefaultSocialMedia(): Map<String, String> = mapOf(
        "email" to "support@contact.example",
        "tg" to "support_channel",
        "wa" to "+15550100000"
    )
}
