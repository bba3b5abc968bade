/*
 * Reply carrying only a uuid, read from the JSON key uuid.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class InitiateSyriatelPaymentResponse(
    @SerializedName("uuid")
    val uuid: String
)
