/*
 * Holds the state for choosing a server country. It loads the list of countries that have active
 * servers from the repository, trying up to three times, and it reads and saves the chosen country
 * through SecureStorage. Each value is kept in a private MutableStateFlow and exposed as a
 * read-only StateFlow. On creation, it restores the saved choice first and then starts a refresh.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.data.repository.UserApiRepository
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ServerSelectionViewModel @Inject constructor(
    private val userRepo: UserApiRepository,
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _availableCountries = MutableStateFlow<List<Int>>(emptyList())
    val availableCountries: StateFlow<List<Int>> = _availableCountries.asStateFlow()

    private val _selectedCountry = MutableStateFlow<Int?>(null)
    val selectedCountry: StateFlow<Int?> = _selectedCountry.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * The saved choice is read before the refresh starts, in the same coroutine. refreshCountries
     * then launches its own coroutine, so the list loads apart from this one.
     */
    init {
        viewModelScope.launch {
            _selectedCountry.value = secureStorage.getSelectedCountry()
            refreshCountries(null)
        }
    }

    /**
     * fetchErrorMessage is fallback text, used when the API gives no error message or when a call
     * throws. Each call launches a new coroutine.
     */
    fun refreshCountries(fetchErrorMessage: String?) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            val maxAttempts = 3
            var attempt = 0

            while (attempt < maxAttempts) {
                try {
                    userRepo.getCountriesOfActiveServers().also { result ->
                        val list = result.data
                        if (result.isSuccess && list != null) {
                            // The list is sorted ascending, whatever order the API returns, e.g.
                            // [44, 7] becomes [7, 44].
                            _availableCountries.value = list.sorted()
                            _errorMessage.value = null
                            _isLoading.value = false
                            return@launch
                        } else {
                            // Use API error message if available, else the caller's message
                            _errorMessage.value = result.errorMessage ?: fetchErrorMessage
                        }
                    }
                } catch (e: Exception) {
                    // With a null fallback and an exception message "timeout", this gives "Failed
                    // to load countries: timeout".
                    _errorMessage.value = (fetchErrorMessage ?: "Failed to load countries") + ": ${e.message}"
                }

                // Waits grow linearly: 800 ms after the first failure and 1600 ms after the
                // second. After the third failure there is no wait; loading ends and the last
                // error stays set.
                attempt++
                if (attempt < maxAttempts) delay(800L * attempt)
            }

            _isLoading.value = false
        }
    }

    /**
     * The state changes at once, before the save finishes, and a null choice is stored as it is.
     */
    fun selectCountry(country: Int?) {
        _selectedCountry.value = country
        viewModelScope.launch {
            secureStorage.saveSelectedCountry(country)
        }
    }
}
