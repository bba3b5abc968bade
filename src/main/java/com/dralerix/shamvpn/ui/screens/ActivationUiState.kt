/*
 * States of one activation or invoice request, written by ActivationViewModel: Loading while
 * pending, then one success variant or Error.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.ActiveSubscriptionData

sealed interface ActivationUiState {
    data object Idle : ActivationUiState
    data object Loading : ActivationUiState
    data class InvoiceSuccess(val uuid: String) : ActivationUiState
    data class ActivationSuccess(val subscriptionData: ActiveSubscriptionData) : ActivationUiState
    data class Error(val message: String) : ActivationUiState
}
