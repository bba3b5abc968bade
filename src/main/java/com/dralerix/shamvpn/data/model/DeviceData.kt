/*
 * One registered device linked to a client and a subscription; its private constructor means
 * instances come from reflection-based deserialization such as Gson.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

data class DeviceData private constructor(
    @SerializedName("device_id") val deviceId: ULong,
    @SerializedName("device_uuid") val uuid: String,
    @SerializedName("client_id") val ownerId: ULong,
    @SerializedName("sub_id") val subscriptionId: ULong,
    @SerializedName("status") val status: Byte,
    @SerializedName("device_type") val deviceType: UByte,
    @SerializedName("login_date") val loginDate: LocalDateTime
) {
    companion object {
        /**
         * An Int, while deviceType is a UByte, so comparing them needs a conversion.
         */
        const val DEVICE_TYPE_ANDROID = 1
    }
}
