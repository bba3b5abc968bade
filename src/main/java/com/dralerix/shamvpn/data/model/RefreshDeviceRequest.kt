/*
 * Serializes the uuid property under the JSON key device_uuid.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class RefreshDeviceRequest(@SerializedName("device_uuid") val uuid:String)
