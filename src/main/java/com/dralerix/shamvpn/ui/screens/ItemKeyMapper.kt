/*
 * Turns a per-invoice key function into an index-to-key function over the given list.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.InvoiceModel

internal class ItemKeyMapper(
    private val key: (InvoiceModel) -> Any,
    private val items: List<InvoiceModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
