/*
 * OTP payload that Gson maps from snake_case keys; type is a Byte, so it holds only values from
 * -128 to 127.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class OtpReplyModel(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("type") val type: Byte,
    @SerializedName("otp") val otp: String,
    @SerializedName("country_code") val countryCode: String
)
