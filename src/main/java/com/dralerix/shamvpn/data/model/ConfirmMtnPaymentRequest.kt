package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a MTN payment confirmation request.
 *
 * @property otp The One-Time Password for confirmation
 * @property opNumber The operation number for the transaction
 * @property customerPhone The customer's phone number
 */
data class ConfirmMtnPaymentRequest(
    @SerializedName("code")
    val otp: String,

    @SerializedName("op_number")
    val opNumber: Int,

    @SerializedName("customer_phone")
    val customerPhone: String,
)
