/*
 * Stages a payment screen can show, with an optional QR code on success and a message on error.
 */
package com.dralerix.shamvpn.ui.screens

sealed interface PaymentUiState {
    data object Idle : PaymentUiState
    data object Initiating : PaymentUiState
    data class Success(val qrCode: String?) : PaymentUiState
    data object Confirming : PaymentUiState
    data class Error(val message: String) : PaymentUiState
}
