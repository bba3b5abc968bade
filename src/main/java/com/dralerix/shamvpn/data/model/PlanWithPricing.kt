/*
 * Pairs a plan with its currency price list, read from capitalized JSON keys.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class PlanWithPricing(
    @SerializedName("Plan") val plan: PlanModel,
    @SerializedName("CurrencyPrices") val currencyPrices: List<CurrencyPricing>
)
