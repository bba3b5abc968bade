/*
 * Turns a per-invoice content-type function into an index lookup over the list, and null types
 * pass through.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.InvoiceModel

internal class ItemTypeMapper(
    private val contentType: (InvoiceModel) -> Any?,
    private val items: List<InvoiceModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
