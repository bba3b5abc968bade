/*
 * Copies the given device identifier to the clipboard as plain text, labelled device_id, each time
 * the instance is invoked.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal class DeviceIdCopier(
    private val encodedDeviceId: String,
    private val clipboard: Clipboard
) {
    suspend operator fun invoke() {
        val data = ClipData.newPlainText("device_id", encodedDeviceId)
        clipboard.setClipEntry(ClipEntry(data))
    }
}
