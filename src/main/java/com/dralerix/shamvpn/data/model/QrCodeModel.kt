/*
 * Holds one QR code record mapped by Gson from snake_case JSON keys, with a numeric status and a
 * bit set of flags tested through hasFlag.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

data class QrCodeModel(
    @SerializedName("id") val id: Long,
    @SerializedName("code") val code: String,
    @SerializedName("plan_id") val planId: Long,
    @SerializedName("invoice_id") val invoiceId: Long,
    @SerializedName("campaign_id") val campaignId: Long,
    @SerializedName("status") val status: Int,
    @SerializedName("created_at") val createdAt: LocalDateTime,
    @SerializedName("sold_at") val soldAt: LocalDateTime?,
    @SerializedName("activated_at") val activatedAt: LocalDateTime?,
    @SerializedName("expires_at") val expiresAt: LocalDateTime?,
    @SerializedName("flags") val flags: Long,
    @SerializedName("max_usages") val maxUsages: Int,
    @SerializedName("current_usages") val currentUsages: Int,
    @SerializedName("note") val note: String?,
) {
    companion object {

        /**
         * Statuses are whole values, not bits: STATUS_MAX_REACHED (0b011) overlaps AVAILABLE and
         * SOLD, so compare status with ==, not with masks.
         */
        const val STATUS_AVAILABLE = 0b001
        const val STATUS_SOLD = 0b010
        const val STATUS_MAX_REACHED = 0b011
        const val STATUS_EXPIRED = 0b100
        const val STATUS_REFUNDED = 0b101
        const val STATUS_REVOKED = 0b110


        const val FLAG_PRESOLD: Long = 0b001
        const val FLAG_IS_MULTIPLE_USAGES: Long = 0b010
        const val FLAG_MULTI_USES_PER_CLIENT: Long = 0b100
    }

    /**
     * True only when every bit of flag is set: flags 0b011 gives true for FLAG_PRESOLD but false
     * for 0b101, and flag 0 always gives true.
     */
    fun hasFlag(flag: Long) = (flags and flag) == flag

}
