/*
 * Keeps one shared VPN connection state, starting disconnected; callers write through updateState
 * and observers collect the read-only flow.
 */
package com.dralerix.shamvpn.ui.screens

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class VpnStateViewModel @Inject constructor() {
    private val _connectionState = MutableStateFlow(VpnConnectionState.DISCONNECTED)
    val connectionState: StateFlow<VpnConnectionState> = _connectionState.asStateFlow()

    /**
     * A state equal to the current one emits nothing to collectors.
     */
    fun updateState(state: VpnConnectionState) {
        _connectionState.value = state
    }
}
