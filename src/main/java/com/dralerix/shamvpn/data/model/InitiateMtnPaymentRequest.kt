/*
 * Request body carrying the customer's phone, sent under the JSON key customer_phone.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class InitiateMtnPaymentRequest(
    @SerializedName("customer_phone")
    val customerPhone: String
)
