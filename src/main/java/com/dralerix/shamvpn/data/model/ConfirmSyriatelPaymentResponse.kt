package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the response from a Syriatel payment confirmation.
 *
 * @property qrCode The code returned for the payment operation
 */
data class ConfirmSyriatelPaymentResponse(
    @SerializedName("qr_code")
    val qrCode: String,
)
