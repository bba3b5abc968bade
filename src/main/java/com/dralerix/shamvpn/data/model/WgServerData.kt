/*
 * Server entry as parsed from JSON; wg_port and cfg_port map to wirePort and configPort, and
 * WgServer.fromServerData converts it field by field.
 */
package com.dralerix.shamvpn.data.model

import com.google.gson.annotations.SerializedName

data class WgServerData(
    @SerializedName("id") val id: ULong,
    @SerializedName("name") val name: String,
    @SerializedName("country")val country: UShort,
    @SerializedName("ip")val ip: String,
    @SerializedName("domain_name")val domainName: String,
    @SerializedName("wg_port")val wirePort: UShort,
    @SerializedName("cfg_port")val configPort: UShort,
    @SerializedName("status")val status: Byte,
    @SerializedName("hmac")val hmac: String
)
