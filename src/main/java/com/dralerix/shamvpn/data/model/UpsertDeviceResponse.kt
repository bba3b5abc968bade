/*
 * Carries only the numeric id returned for an upserted device.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class UpsertDeviceResponse(
    @SerializedName("id")val id: ULong,
)
