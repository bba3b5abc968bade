/*
 * Pairs a numeric id with a string uuid, read from JSON by Gson.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class IdUuidModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("uuid")
    val uuid: String
)
