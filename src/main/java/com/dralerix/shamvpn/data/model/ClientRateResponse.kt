package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a client ratings response.
 *
 * @property id The unique identifier for the client rating
 * @property responseStatus Status of the response
 * @property rating The rating value given by the client
 * @property data Additional string data of the response
 */
data class ClientRateResponse(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("response_status")
    val responseStatus: Int,

    @SerializedName("rating")
    val rating: Int,

    @SerializedName("data")
    val data: String?,
)
