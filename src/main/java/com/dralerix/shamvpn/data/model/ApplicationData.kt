/*
 * Describes one application release record read by Gson, with build and min_build kept as unsigned
 * integers.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class ApplicationData(
    @SerializedName("id") val id: ULong,
    @SerializedName("type") val type: Byte,
    @SerializedName("name") val name: String,
    @SerializedName("version_code") val versionCode: String,
    @SerializedName("build") val build: UInt,
    @SerializedName("min_build") val minBuild: UInt,
) {
    companion object {
        /**
         * Android value of the Byte type code, usable as a compile-time constant.
         */
        const val DEVICE_TYPE_ANDROID: Byte = 1
    }
}
