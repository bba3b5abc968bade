/*
 * Copies the given user identifier to the clipboard as plain text, labelled user_id, whenever the
 * instance is invoked.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal class UserIdCopier(
    private val encodedUserId: String,
    private val clipboard: Clipboard
) {
    suspend operator fun invoke() {
        val data = ClipData.newPlainText("user_id", encodedUserId)
        clipboard.setClipEntry(ClipEntry(data))
    }
}
