package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a Syriatel payment confirmation request.
 *
 * @property otp The One-Time Password for confirmation
 */
data class ConfirmSyriatelPaymentRequest(
    @SerializedName("otp")
    val otp: String,
)
