/*
 * Holds a device's id and uuid with its owner and subscription ids, which Gson maps from
 * snake_case JSON keys.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class LocalDeviceData(
    @SerializedName("device_id") val deviceId: ULong,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("owner_id") val ownerId: ULong,
    @SerializedName("sub_id") val subscriptionId: ULong,
) {
    companion object {
        const val DEVICE_TYPE_ANDROID = 1
    }
}
