package com.dralerix.shamvpn.ui.screens

import java.math.BigDecimal

/**
 * One card's worth of display data — a single plan/pricing combination.
 */
data class PurchasablePlan(
    val displayName: String,
    val devices: Int,
    val durationDays: Int,
    val price: String,
    val rawAmount: BigDecimal,
    val currency: String,
    val flags: ULong,
    val planId: ULong,
    val isYearly: Boolean,
)
