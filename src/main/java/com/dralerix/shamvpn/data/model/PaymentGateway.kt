/*
 * Describes a payment gateway with English and Arabic names and an active flag, which Gson maps
 * from snake_case JSON.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a single payment gateway.
 */
data class PaymentGateway(
    @SerializedName("id")        val id: Int,
    @SerializedName("name_en")   val nameEn: String,
    @SerializedName("name_ar")   val nameAr: String,
    @SerializedName("is_active") val isActive: Boolean
) {
    /**
     * Fixed gateway ids, kept as Ints like the id field.
     */
    companion object {
        const val GATEWAY_SYRIATEL = 2
        const val GATEWAY_MTN      = 3
        const val GATEWAY_PAYMERA  = 10
    }
}
