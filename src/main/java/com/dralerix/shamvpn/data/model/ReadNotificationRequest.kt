/*
 * Pairs a notification id with an integer is_read value for JSON serialization.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class ReadNotificationRequest(
    @SerializedName("id") val id:ULong,
    @SerializedName("is_read") val isRead:Int)
