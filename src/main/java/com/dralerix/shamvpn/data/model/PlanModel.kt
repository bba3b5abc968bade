/*
 * Describes a subscription plan read from JSON, with unsigned types for id, duration and device
 * count. Status is a signed Byte, where stopped is -1. Flags is a ULong bitmask tested by hasFlag.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName
import java.time.LocalDateTime

data class PlanModel(

    @SerializedName("id") val id: ULong,
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
    @SerializedName("name_ar") val nameAr: String,
    @SerializedName("duration_days") val durationInDays: UShort,
    @SerializedName("devices_num") val devicesNumber: UByte,
    @SerializedName("status") val status: Byte,
    @SerializedName("flags") val flags: ULong,
    @SerializedName("created_at") val createdAt: LocalDateTime,
    @SerializedName("deleted_at") val deletedAt: LocalDateTime?
) {
    /**
     * Requires all bits of flag to be set, so a combined mask passes only when every bit in it is
     * present. The companion constants are Long, so callers convert them with toULong().
     */
    fun hasFlag(flag: ULong): Boolean {
        return (flags and flag) == flag
    }

    companion object {
        const val PLAN_STATUS_PENDING: Byte = 0
        const val PLAN_STATUS_RELEASED: Byte = 1
        const val PLAN_STATUS_STOPPED: Byte = -1

        /**
         * Each constant takes its own bit, so flags combine by or: yearly (2) with family (16)
         * gives 18.
         */
        const val PLAN_FLAGS_MONTHLY = 1L
        const val PLAN_FLAGS_YEARLY = 1L shl 1  // Yearly
        const val PLAN_FLAGS_CUSTOM_PERIOD = 1L shl 2  // Custom period
        const val PLAN_FLAGS_FAMILY = 1L shl 4  // Family plan
        const val PLAN_FLAGS_SINGLE = 1L shl 3  // Single plan
        const val PLAN_FLAGS_CUSTOM = 1L shl 5  // Custom plan
    }
}
