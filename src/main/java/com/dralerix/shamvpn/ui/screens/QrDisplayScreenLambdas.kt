/*
 * Holds the QR display button labels, each a single string-resource Text; the RowScope receiver
 * matches the content slot type that Material buttons take.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dralerix.shamvpn.R

internal val copyButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.qr_display_copy)) }

internal val shareButtonText: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.qr_display_share)) }
internal val saveGalleryButtonText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.qr_display_save_gallery))
}
