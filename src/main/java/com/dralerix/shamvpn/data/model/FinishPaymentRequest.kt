/*
 * Holds the data sent to finish a payment; Gson maps each property to the snake_case JSON key
 * named in its annotation.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields but type are nullable; by default Gson leaves null fields out when writing JSON,
 * while type is always written.
 */
data class FinishPaymentRequest(
    @SerializedName("gateway_payment_id")
    val gatewayPaymentId: String?,
    @SerializedName("gateway_status")
    val gatewayStatus: String?,
    @SerializedName("request_data")
    val requestData: String?,
    @SerializedName("response_data")
    val responseData: String?,
    @SerializedName("webhook_data")
    val webhookData: String?,
    @SerializedName("gateway_invoice_id")
    val gatewayInvoiceId: String?,
    @SerializedName("checkout_url")
    val checkoutUrl: String?,
    @SerializedName("payment_token")
    val paymentToken: String?,
    @SerializedName("note")
    val note: String?,
    @SerializedName("type")
    val type: Int
)
