/*
 * Holds one invoice as read from JSON by Gson through the SerializedName keys. It carries plan
 * pricing, optional promo and affiliate amounts, the final price, a numeric status and a Long of
 * bit flags. Status is compared against the STATUS constants. Flags combine the FLAG constants
 * bitwise and are tested with hasFlag. Promo, affiliate, QR and beneficiary fields are nullable,
 * so an invoice without them holds nulls there.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.time.LocalDateTime

data class InvoiceModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("uuid")
    val uuid: String,

    // --- Related Entities ---
    @SerializedName("qr_id")
    val qrId: Long?,
    @SerializedName("beneficiary_id")
    val beneficiaryId: Long?,
    @SerializedName("plan_id")
    val planId: Long,

    // --- Plan Data ---
    @SerializedName("plan_code")
    val planCode: String,
    @SerializedName("devices_num")
    val devicesNum: Int,
    @SerializedName("duration_days")
    val durationDays: Int,
    @SerializedName("original_price")
    val originalPrice: BigDecimal,
    @SerializedName("currency")
    val currency: String,

    // --- Promo Data ---
    @SerializedName("promo_id")
    val promoId: Long?,
    @SerializedName("promo_code")
    val promoCode: String?,
    @SerializedName("promo_type")
    val promoType: Int?,
    @SerializedName("promo_value")
    val promoValue: BigDecimal?,
    @SerializedName("discount_amount")
    val discountAmount: BigDecimal?,

    // --- Affiliate Data ---
    @SerializedName("affiliate_id")
    val affiliateId: Long?,
    @SerializedName("commission_type")
    val commissionType: Int?,
    @SerializedName("affiliate_rate")
    val affiliateRate: BigDecimal?,
    @SerializedName("affiliate_commission")
    val affiliateCommission: BigDecimal?,
    @SerializedName("affiliate_flags")
    val affiliateFlags: Long?,

    // --- Final Price ---
    @SerializedName("final_price")
    val finalPrice: BigDecimal,

    // --- Status & Timestamps ---
    @SerializedName("status")
    val status: Int, // 1: Pending, 2: Completed, 3: Failed, 4: Refunded
    @SerializedName("flags")
    val flags: Long,
    @SerializedName("created_at")
    val createdAt: LocalDateTime,
    @SerializedName("expires_at")
    val expiresAt: LocalDateTime,
    @SerializedName("updated_at")
    val updatedAt: LocalDateTime?,
    @SerializedName("note")
    val note: String?,
) {
    // --- Status Constants ---
    companion object {
        /**
         * These are the only status values named here, so a status outside 1 to 4 matches none of
         * them.
         */
        const val STATUS_PENDING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILED = 3
        const val STATUS_REFUNDED = 4

        // --- Flags Constants ---
        const val FLAG_PENDING_EMAIL_SENT_CLIENT   = 0b0001L // 1
        /**
         * Each flag takes its own bit, so several can be OR-ed into flags. For example, 1 or 4
         * gives 5, which marks client emails as sent for both pending and paid. Then hasFlag(4)
         * computes 5 and 4 = 4 and returns true. A combined mask such as hasFlag(3) computes 5 and
         * 3 = 1, which is not 3, so it returns false.
         */
        const val FLAG_PENDING_EMAIL_SENT_AFFILIATE = 0b0010L // 2
        const val FLAG_PAID_EMAIL_SENT_CLIENT     = 0b0100L // 4
        const val FLAG_PAID_EMAIL_SENT_AFFILIATE   = 0b1000L // 8
    }

    // True when every bit of the given flag is set
    fun hasFlag(flag: Long): Boolean = (this.flags and flag) == flag
}
