/*
 * Wraps the single status string Gson reads from a notification status reply.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class NotificationStatusResponse(
    @SerializedName("status") val status: String
)
