/*
 * Immutable cart screen state whose defaults give an idle, empty cart with no error.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.InvoiceModel

data class CartUiState(
    val isLoading: Boolean = false,
    val invoices: List<InvoiceModel> = emptyList(),
    val error: String? = null
)
