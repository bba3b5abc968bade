/*
 * Carries one broadcast with Arabic and English titles and optional bodies; its timestamps stay
 * raw, unparsed strings.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class BroadcastWithUserStatus(
    @SerializedName("id") val id: ULong,
    @SerializedName("title_ar") val titleAr: String,
    @SerializedName("title_en") val titleEn: String,
    @SerializedName("body_ar") val bodyAr: String?,
    @SerializedName("body_en") val bodyEn: String?,
    @SerializedName("data") val data: String?,
    @SerializedName("filter") val filter: String?,
    @SerializedName("type") val type: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("start_at") val startAt: String,
    @SerializedName("end_at") val endAt: String,

    @SerializedName("is_read") val isRead: Int?,
    @SerializedName("read_at") val readAt: String?
)
