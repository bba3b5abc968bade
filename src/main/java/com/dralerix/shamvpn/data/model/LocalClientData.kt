/*
 * Stores a client's access and refresh tokens with its user id and account type, keyed for Gson;
 * accountType is compared against the ACCOUNT_TYPE constants.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class LocalClientData (
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("id")
    val userId: ULong,
    @SerializedName("type")
    val accountType: Int,
) {
    /**
     * The invoke operator lets callers pass the claim names id and type, which it forwards to
     * userId and accountType.
     */
    companion object {
        const val USER_FLAGS_USING_EMAIL = 1
        const val ACCOUNT_TYPE_CUSTOMER = 1
        const val ACCOUNT_TYPE_AFFILIATE = 25
        const val ACCOUNT_TYPE_ADMIN = 75
        const val ACCOUNT_TYPE_MANAGER = 100

        /** Builds it from the JWT claims, named as in the token: id and type. */
        operator fun invoke(accessToken: String, refreshToken: String, id: ULong, type: Int) =
            LocalClientData(accessToken, refreshToken, userId = id, accountType = type)
    }
}
