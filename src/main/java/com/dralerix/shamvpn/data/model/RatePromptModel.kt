/*
 * Holds one rating prompt record read by Gson; timestamps stay raw strings, and every field except
 * id and responseStatus may be null.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class RatePromptModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("client_id")
    val clientId: Long?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("responded_at")
    val respondedAt: String?,
    @SerializedName("response_status")
    val responseStatus: Int,
    @SerializedName("rating")
    val rating: Int?,
    @SerializedName("data")
    val data: String?,
)
