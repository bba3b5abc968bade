package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a create client-broadcast junction request.
 *
 * @property clientId The unique identifier for the client
 * @property broadcastId The unique identifier for the broadcast
 * @property isRead Number indicating whether the broadcast has been read
 */
data class CreateClientBroadcastJunctionRequest(
    @SerializedName("client_id")
    val clientId: ULong,

    @SerializedName("broadcast_id")
    val broadcastId: ULong,

    @SerializedName("is_read")
    val isRead: Int,
)
