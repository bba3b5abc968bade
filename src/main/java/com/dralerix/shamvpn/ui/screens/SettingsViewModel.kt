/*
 * Loads the stored client, device and subscription data into one SettingsElement flow once, when
 * the view model is created, and offers log-out, which clears those same three stores. The element
 * is null until loading finishes, and isLoading is true only while log-out runs.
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
class SettingsViewModel @Inject constructor(
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _settingsElementData = MutableStateFlow<SettingsElement?>(null)
    val settingsElementData: StateFlow<SettingsElement?> = _settingsElementData.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    init {
        loadSettingsData()
    }

    private fun loadSettingsData() {
        viewModelScope.launch {
            val clientData = secureStorage.getClientData()
            val subscriptionData = secureStorage.getSubscriptionData()
            val deviceData = secureStorage.getDeviceData()
            // Set in one assignment, so observers see all three parts together.
            _settingsElementData.value = SettingsElement(
                clientData,
                deviceData,
                subscriptionData
            )
        }
    }

    fun logOut(onComplete: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Clear data from secure storage
                secureStorage.clearClientData()
                // If a clear throws, the ones after it are skipped and the catch reports the
                // error.
                secureStorage.clearDeviceData()
                secureStorage.clearSubscriptionData()

                // An empty string signals success; a failure passes the exception message, or
                // "null" when there is none.
                onComplete("")

            } catch (e: Exception) {
                onComplete(e.message.toString())
            }
            _isLoading.value = false
        }
    }
}
