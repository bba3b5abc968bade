/*
 * Login body sending credentials plus the same uuid and device type fields as the device upsert
 * request.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class UserLoginArgs(
    @SerializedName("identifier")val identifier: String,
    @SerializedName("password")val password: String,
    @SerializedName("uuid")val uuid: String,
    @SerializedName("device_type")val deviceType: UByte,
)
