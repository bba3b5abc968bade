package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

/**
 * Data class representing client account information.
 *
 * @property id The unique identifier for the client
 * @property email The client's email address
 * @property phoneNumber The client's phone number
 * @property type user type, represented with an int
 * @property createdAt The timestamp when the client account was created
 * @property deletedAt The timestamp when the client account was deleted (null if not deleted)
 * @property flags The flags attached to this user
 */
data class ClientData(
    @SerializedName("id")
    val id: ULong,

    @SerializedName("email")
    val email: String?,

    @SerializedName("phone_num")
    val phoneNumber: String?,

    @SerializedName("type")
    val type: Int,

    @SerializedName("created_at")
    val createdAt: LocalDateTime,

    @SerializedName("deleted_at")
    val deletedAt: LocalDateTime?,

    @SerializedName("flags")
    val flags: ULong,
)
