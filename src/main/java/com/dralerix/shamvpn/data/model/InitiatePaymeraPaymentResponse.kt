/*
 * Reply holding a uuid and a checkout URL, both non-null strings.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class InitiatePaymeraPaymentResponse(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("checkout_url")
    val checkoutUrl: String
)
