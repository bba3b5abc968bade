package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the response from a MTN payment confirmation.
 *
 * @property qrCode The code returned for the payment operation
 */
data class ConfirmMtnPaymentResponse(
    @SerializedName("qr_code")
    val qrCode: String,
)
