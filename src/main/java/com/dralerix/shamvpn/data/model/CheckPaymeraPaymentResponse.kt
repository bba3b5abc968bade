/*
 * Holds the status string from a payment check, left unparsed.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class CheckPaymeraPaymentResponse(
    @SerializedName("status") val status: String
)
