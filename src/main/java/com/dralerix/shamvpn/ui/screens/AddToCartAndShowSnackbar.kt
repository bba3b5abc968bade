/*
 * Adds the plan to the cart and reports the outcome by snackbar, treating a null invoice as
 * failure.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun addToCartAndShowSnackbar(
    viewModel: SubscriptionViewModel,
    selectedPlan: PurchasablePlan,
    promoCode: String?,
    snackbarHostState: SnackbarHostState,
    addedToCart: String,
    failedAddToCart: String,
) {
    val invoice = viewModel.addToCart(selectedPlan, promoCode)
    if (invoice == null) {
        snackbarHostState.showSnackbar(failedAddToCart)
    } else {
        snackbarHostState.showSnackbar(addedToCart)
        // Runs only on success, and only after the snackbar is dismissed, since showSnackbar
        // suspends until then.
        viewModel.loadCounters()
    }
}
