// Stand-in for the phone around the app, used by tests and the start command only. It does what
// the device and Android would: it gives the JVM the device's keystore, starts the backend
// stand-in and points the app's base URL setting at it, and runs the services the app starts or
// stops (Robolectric only records those calls).
package com.dralerix.shamvpn.stubs

import android.app.Service
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object PhoneHost {
    private val running = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    /**
     * Call before the app starts: keystore, backend stand-in, and the app's base URL setting; no
     * service runs and no tunnel is up.
     */
    @JvmStatic
    fun prepare(): BackendStub {
        AndroidKeyStoreStub.install()
        val backend = BackendStub.start()
        System.setProperty("shamvpn.api.base_url", backend.baseUrl())
        running.clear()
        ShadowGoBackend.reset()
        return backend
    }

    /** Destroys the services still running, as Android does when the app's process ends. */
    @JvmStatic
    fun stopServices() {
        running.values.forEach { it.destroy() }
        running.clear()
    }

    /**
     * Creates and starts each service the app asked to start, and destroys each one it stopped or
     * that stopped itself, as Android would.
     */
    @JvmStatic
    fun runServices() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = application.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = running.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // Here startId counts across all services, while Android numbers start requests per
            // service.
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        while (true) {
            val intent = application.nextStoppedService ?: break
            // Android destroys a stopped service only once no client is bound to it; here it is
            // destroyed at once.
            running.remove(intent.component!!.className)?.destroy()
        }
        running.entries.removeAll { (_, controller) ->
            val stopped = shadowOf(controller.get()).isStoppedBySelf
            if (stopped) controller.destroy()
            stopped
        }
    }
}
