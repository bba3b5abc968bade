/*
 * Creates an invoice for the plan right away and opens its checkout screen, or shows a snackbar
 * when no invoice comes back.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.navigation.NavController

suspend fun purchaseAndNavigateToCheckout(
    viewModel: SubscriptionViewModel,
    selectedPlan: PurchasablePlan,
    promoCode: String?,
    navController: NavController,
    snackbarHostState: SnackbarHostState,
    failedToCreateInvoice: String,
) {
    val model = viewModel.buyNow(selectedPlan, promoCode)
    if (model != null) {
        // The route carries the invoice uuid as its last path segment.
        navController.navigate("checkout_by_uuid/${model.uuid}")
    } else {
        snackbarHostState.showSnackbar(failedToCreateInvoice)
    }
}
