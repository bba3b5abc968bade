/*
 * Holds one active subscription record, with Gson mapping each snake_case JSON key onto its Kotlin
 * property.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

/**
 * Start and end times carry no time zone or offset.
 */
data class ActiveSubscriptionData (
    @SerializedName("id") val id: ULong,
    @SerializedName("client_id") val clientId: ULong,
    @SerializedName("activation_id") val activationId: ULong,
    @SerializedName("start_at") val startTime: LocalDateTime,
    @SerializedName("end_at") val endTime: LocalDateTime,
    @SerializedName("devices_num") val devicesNumber: UByte,
)
