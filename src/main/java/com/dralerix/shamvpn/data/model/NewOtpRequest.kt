/*
 * Request body that Gson writes under snake_case keys, pairing an identifier and password with a
 * country code.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class NewOtpRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("password") val password: String,
    @SerializedName("country_code") val countryCode: String
)
