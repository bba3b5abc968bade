/*
 * Bundles one plan with its monthly and yearly pricing, either of which may be null.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.PlanModel
import com.dralerix.shamvpn.data.model.PlanPricingModel

data class PlanWithPricing(
    val plan: PlanModel,
    val monthlyPrice: PlanPricingModel?,
    val yearlyPrice: PlanPricingModel?,
)
