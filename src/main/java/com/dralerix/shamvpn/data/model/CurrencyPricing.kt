/*
 * One price in one currency, read from JSON with PascalCase keys; FinalAmount may be absent and is
 * then null.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class CurrencyPricing(
    @SerializedName("Currency") val currency: String,
    @SerializedName("OriginalAmount") val originalAmount: BigDecimal,
    @SerializedName("FinalAmount") val finalAmount: BigDecimal? = null,
)
