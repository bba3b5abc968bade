/*
 * Token pair and token type read from JSON, each field bound to its snake_case key.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String
)
