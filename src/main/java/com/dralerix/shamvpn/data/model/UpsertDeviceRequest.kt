/*
 * Request body pairing a device uuid with its numeric device type.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class UpsertDeviceRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("device_type")  val deviceType: UByte
)
