/*
 * Runs activation and invoice requests on viewModelScope and publishes their progress as a single
 * ActivationUiState stream. Each call sets Loading first, then a success or Error state, and
 * resetState returns the stream to Idle so the screen can handle a new scan.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dralerix.shamvpn.data.repository.UserApiRepository
import com.dralerix.shamvpn.utils.SecureStorage

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ActivationViewModel @Inject constructor(
    private val userRepo: UserApiRepository,
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _uiState = MutableStateFlow<ActivationUiState>(ActivationUiState.Idle)
    val uiState: StateFlow<ActivationUiState> = _uiState.asStateFlow()

    /**
     * Success needs both isSuccess and non-null data, and the data is saved to secure storage
     * before ActivationSuccess is published. A missing errorMessage or exception message falls
     * back to the caller's strings.
     */
    fun activateCode(code: String, activationFailedMessage: String, unknownErr: String) {
        viewModelScope.launch {
            _uiState.value = ActivationUiState.Loading
            try {
                val response = userRepo.scanQrCode(code)
                if (response.isSuccess && response.data != null) {
                    secureStorage.saveSubscriptionData(response.data)
                    _uiState.value = ActivationUiState.ActivationSuccess(response.data)
                } else {
                    _uiState.value = ActivationUiState.Error(response.errorMessage ?: activationFailedMessage)
                }
            } catch (e: Exception) {
                _uiState.value = ActivationUiState.Error(e.message ?: unknownErr)
            }
        }
    }

    /**
     * Publishes InvoiceSuccess with the given uuid without any repository call.
     */
    fun processInvoice(uuid: String, invFailed: String) {
        viewModelScope.launch {
            _uiState.value = ActivationUiState.Loading
            try {
                _uiState.value = ActivationUiState.InvoiceSuccess(uuid)
            } catch (e: Exception) {
                _uiState.value = ActivationUiState.Error(e.message ?: invFailed)
            }
        }
    }

    /**
     * Clears any success or error state.
     */
    fun resetState() {
        _uiState.value = ActivationUiState.Idle
    }
}
