/*
 * Names the four possible VPN connection states, one of them an error state.
 */
package com.dralerix.shamvpn.ui.screens

enum class VpnConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR
}
