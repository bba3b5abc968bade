/*
 * Notification record that Gson fills from snake_case JSON, with Arabic and English title and body
 * variants; the bodies, data and readAt may be null.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class NotificationModel(
    @SerializedName("id")         val id: Long,
    @SerializedName("client_id")  val clientId: Long,
    @SerializedName("title_ar")   val titleAr: String,
    @SerializedName("title_en")   val titleEn: String,
    @SerializedName("body_ar")    val bodyAr: String?,
    @SerializedName("body_en")    val bodyEn: String?,
    @SerializedName("data")       val data: String?,
    @SerializedName("type")       val type: Int,
    @SerializedName("is_read")    val isRead: Int,
    @SerializedName("read_at")    val readAt: String?,
    @SerializedName("created_at") val createdAt: String
)
