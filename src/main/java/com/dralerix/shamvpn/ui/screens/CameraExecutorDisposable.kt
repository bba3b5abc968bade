/*
 * Returned from a DisposableEffect so that leaving composition shuts down the camera executor,
 * which then rejects new tasks.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import java.util.concurrent.ExecutorService

class CameraExecutorDisposable(private val cameraExecutor: ExecutorService) : DisposableEffectResult {
    override fun dispose() {
        cameraExecutor.shutdown()
    }
}
