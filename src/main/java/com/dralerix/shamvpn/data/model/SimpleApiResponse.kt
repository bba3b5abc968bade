package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * The plain reply of the account calls (register, password change, OTP, delete): a status text.
 */
data class SimpleApiResponse(
    @SerializedName("status") val status: String
)
