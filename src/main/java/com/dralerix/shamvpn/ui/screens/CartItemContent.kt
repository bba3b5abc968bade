/*
 * Renders one lazy-list row as an InvoiceCard for the invoice at the given index. Select and show
 * taps go to navigation routes built from the invoice's uuid, and delete taps go to a snackbar.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.data.model.InvoiceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CartItemContent(
    private val items: List<InvoiceModel>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    fun Content(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, so a list shorter than the lazy item count throws here.
        val invoice = items[index]
        // Resolved here because the onDelete lambda cannot call stringResource.
        val deleteNotImplemented = stringResource(R.string.cart_delete_not_implemented)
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
                    // showSnackbar suspends, so it runs in the supplied scope, and nothing is
                    // removed from items.
                    snackbarHostState.showSnackbar(deleteNotImplemented)
                }
            }
        )
    }
}
