package com.dralerix.shamvpn.ui.screens

/** UI state for the plan-selection screen. */
sealed interface PlansUiState {
    data object Loading : PlansUiState
    data class Error(val message: String) : PlansUiState
    /**
     * Only Success carries plans, and that list may be empty.
     */
    data class Success(val plans: List<PlanWithPricing>) : PlansUiState
}
