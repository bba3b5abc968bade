package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.dralerix.shamvpn.data.model.InvoiceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CartItemContent(
    private val items: List<InvoiceModel>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    fun Content(itemScope: LazyItemScope, index: Int) {
        // items[index] throws on an out-of-range index, so index must come from the same list this
        // instance holds.
        val invoice = items[index]
        // Each callback captures this row's invoice, so both routes carry its uuid; the QR route
        // passes it with an INV_ prefix.
        InvoiceCard(
            invoice = invoice,
            onSelect = {
                navController.navigate("checkout_by_uuid/${invoice.uuid}")
            },
            onShow = {
                navController.navigate("qr_display?data=INV_${invoice.uuid}")
            },
            onDelete = {
                scope.launch {
                    snackbarHostState.showSnackbar("Delete not implemented yet")
                }
            }
        )
    }
}
