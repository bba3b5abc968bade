package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a create invoice request to be sent to the server.
 *
 * @property beneficiaryId The unique identifier of the beneficiary (nullable)
 * @property planId The unique identifier of the plan
 * @property currency The currency code
 * @property promoId The unique identifier of the promotion (nullable)
 * @property promoCode The promotional code (nullable)
 * @property affiliateId The unique identifier of the affiliate (nullable)
 * @property note Additional note or information about the invoice (nullable)
 */
data class CreateInvoiceRequest(
    @SerializedName("beneficiary_id")
    val beneficiaryId: Long?,

    @SerializedName("plan_id")
    val planId: ULong,

    @SerializedName("currency")
    val currency: String,

    @SerializedName("promo_id")
    val promoId: Long?,

    @SerializedName("promo_code")
    val promoCode: String?,

    @SerializedName("affiliate_id")
    val affiliateId: Long?,

    @SerializedName("note")
    val note: String?,
)
