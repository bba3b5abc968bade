/*
 * Request body whose customerMsisdn property is sent under the JSON key customer.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class InitiateSyriatelPaymentRequest(
    @SerializedName("customer")
    val customerMsisdn: String
)
