/*
 * Request body for creating a payment against an invoice, serialized by Gson with each property
 * mapped to a snake_case JSON key through @SerializedName. Renaming a Kotlin property therefore
 * leaves the wire format unchanged, while changing an annotation string changes it.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class CreatePaymentRequest(
    @SerializedName("invoice_id") val invoiceId: Long,
    @SerializedName("payer_id") val payerId: Long?,
    @SerializedName("payment_method") val paymentMethod: Int,
    @SerializedName("amount") val amount: BigDecimal,
    @SerializedName("currency") val currency: String,
    @SerializedName("gateway_payment_id") val gatewayPaymentId: String?,
    @SerializedName("gateway_status") val gatewayStatus: String?,
    @SerializedName("request_data") val requestData: String?,
    @SerializedName("response_data") val responseData: String?,
    @SerializedName("webhook_data") val webhookData: String?,
    @SerializedName("gateway_invoice_id") val gatewayInvoiceId: String?,
    @SerializedName("checkout_url") val checkoutUrl: String?,
    @SerializedName("payment_token") val paymentToken: String?,
    @SerializedName("note") val note: String?,
    @SerializedName("type") val type: Int
)
