/*
 * Wraps a single signed Long id read from JSON.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class BroadcastJunctionResponse(
    @SerializedName("id") val id: Long
)
