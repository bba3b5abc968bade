/*
 * One price for a plan in a single currency. planId matches PlanModel.id, and amount is a
 * BigDecimal.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class PlanPricingModel(
    @SerializedName("id") val id: ULong,
    @SerializedName("plan_id") val planId: ULong,
    @SerializedName("currency") val currency: String,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("status") val status: Byte,
) {
}
