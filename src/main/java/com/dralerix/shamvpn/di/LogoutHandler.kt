/*
 * NetworkModule binds DefaultLogoutHandler to it as the single instance.
 */
package com.dralerix.shamvpn.di

/** Told when the refresh token is refused, so the session ends. */
interface LogoutHandler {
    fun onRefreshFailed()
}
