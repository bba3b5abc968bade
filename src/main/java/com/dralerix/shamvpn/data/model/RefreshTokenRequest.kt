/*
 * Pairs a refresh token with a device id, serialized as refresh_token and device_id.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(
    @SerializedName("refresh_token") val refreshToken:String,
    @SerializedName("device_id") val deviceId:ULong
    )
