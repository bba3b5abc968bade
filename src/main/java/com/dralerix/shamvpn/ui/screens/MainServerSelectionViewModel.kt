/*
 * Exposes the country selection kept in SecureStorage as a state flow, which stays null until the
 * first read finishes. Each read runs in a viewModelScope coroutine, both at construction and on
 * every refreshSelectedCountry call. Callers must call refreshSelectedCountry after the stored
 * selection changes, or the flow keeps the old value.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dralerix.shamvpn.utils.SecureStorage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainServerSelectionViewModel @Inject constructor(
    private val secureStorage: SecureStorage
) : ViewModel() {
    private val _selectedCountry = MutableStateFlow<Int?>(null)
    val selectedCountry: StateFlow<Int?> = _selectedCountry.asStateFlow()

    init {
        viewModelScope.launch {
            refreshSelectedCountry()
        }
    }

    fun refreshSelectedCountry() {
        viewModelScope.launch {
            _selectedCountry.value = secureStorage.getSelectedCountry()
        }
    }
}
