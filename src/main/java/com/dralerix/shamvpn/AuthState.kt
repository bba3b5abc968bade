/*
 * Startup states MainActivity reacts to: loading, ready with a start route, or failed.
 */
package com.dralerix.shamvpn

sealed interface AuthState {
    data object Loading : AuthState
    data class Ready(val destination: String) : AuthState
    data class Error(val message: String? = null) : AuthState
}
