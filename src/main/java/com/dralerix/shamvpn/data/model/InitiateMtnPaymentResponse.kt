/*
 * Reply holding a payment uuid and an operation number; the JSON key operation_number fills
 * opNumber.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class InitiateMtnPaymentResponse(
    @SerializedName("payment_uuid")
    val paymentUuid: String,
    @SerializedName("operation_number")
    val opNumber: Int
)
