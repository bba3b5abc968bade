/*
 * Pairs a list of elements of any type with a separate total count.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class GenericListCounter<out T>(
    @SerializedName("elements")
    val elements: List<T>,
    @SerializedName("total")
    val total: Int
)
