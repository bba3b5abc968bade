/*
 * Holds one payment record read from JSON through Gson's SerializedName keys. Status is a plain
 * Int compared against the companion STATUS constants, while flags is a Long bitmask tested with
 * hasFlag.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.time.LocalDateTime

data class PaymentModel(
    @SerializedName("id") val id: Long,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("invoice_id") val invoiceId: Long,
    @SerializedName("payer_id") val payerId: Long?,
    @SerializedName("payment_method") val paymentMethod: Int,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("currency") val currency: String,
    @SerializedName("status") val status: Int,
    @SerializedName("payment_date") val paymentDate: LocalDateTime?,
    @SerializedName("created_at") val createdAt: LocalDateTime,
    @SerializedName("updated_at") val updatedAt: LocalDateTime?,
    @SerializedName("flags") val flags: Long,
) {
    /**
     * Returns true only when every bit of flag is set in flags: flags 3 with flag 2 gives 3 and 2
     * = 2, so true; flags 1 gives 0, so false. A flag of 0 is always true.
     */
    fun hasFlag(flag: Long): Boolean {
        return (flags and flag) == flag
    }

    companion object {
        /**
         * The two receipt flags use separate bits, so both can be recorded together as flags 3.
         */
        const val FLAG_SUCCESS_RECEIPT_SENT = 2L
        const val FLAG_REQUESTED_RECEIPT_SENT = 1L
        const val STATUS_PENDING = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_FAILED = 3
        const val STATUS_REFUNDED = 4
        const val STATUS_OTHER_PAYMENT_SUCCESS = 5
    }
}
