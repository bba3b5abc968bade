/*
 * Server record for the app: it copies every field of the JSON-bound WgServerData and adds a ping
 * value, which defaults to -1.
 */
package com.dralerix.shamvpn.data.model

data class WgServer(
    val id: ULong,
    val name: String,
    val country: UShort,
    val ip: String,
    val domainName: String,
    val wirePort: UShort,
    val configPort: UShort,
    val status: Byte,
    val hmac: String,
    val ping: Long = -1
) {
    companion object {
        fun fromServerData(serverData: WgServerData): WgServer {
            // ping is not passed here, so each converted server holds the default -1.
            return WgServer(
                id = serverData.id,
                name = serverData.name,
                country = serverData.country,
                ip = serverData.ip,
                domainName = serverData.domainName,
                wirePort = serverData.wirePort,
                configPort = serverData.configPort,
                status = serverData.status,
                hmac = serverData.hmac
            )
        }
    }
}
