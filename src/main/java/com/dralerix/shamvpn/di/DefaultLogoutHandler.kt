/*
 * Ends the session when a refresh is refused. It clears three parts of SecureStorage, then emits
 * one event on a shared flow. The flow lives in the companion, so every instance and every
 * collector see the same stream.
 */
package com.dralerix.shamvpn.di

import com.dralerix.shamvpn.utils.SecureStorage
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.runBlocking

/**
 * Clears the client, device and subscription data, then tells the app through [logoutEvents]
 * that the user must log in again. Runs on OkHttp's thread, inside the authenticator.
 */
class DefaultLogoutHandler @Inject constructor(
    private val secureStorage: SecureStorage
) : LogoutHandler {

    companion object {
        private val _logoutEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val logoutEvents: SharedFlow<Unit> = _logoutEvents.asSharedFlow()
    }

    override fun onRefreshFailed() {
        runBlocking {
            secureStorage.clearClientData()
            secureStorage.clearDeviceData()
            secureStorage.clearSubscriptionData()
        }
        // tryEmit never suspends; with replay 0, an event emitted while nothing collects is not
        // kept.
        _logoutEvents.tryEmit(Unit)
    }
}
