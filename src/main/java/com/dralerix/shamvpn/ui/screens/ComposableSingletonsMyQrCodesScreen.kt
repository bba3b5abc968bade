/*
 * Top-level composable lambdas that draw the fixed labels of a QR codes screen: a title, two
 * filter labels, and button bodies for retry, saving to the gallery and copying a code. Each
 * resolves its string resource when it composes, so the text follows the current locale. The
 * lambdas with no receiver suit plain label slots. Those typed with a RowScope receiver match
 * row-based content slots such as Material3 button content.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons

internal val qrCodesTitleText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.my_qr_codes_title)
    )
}

internal val qrFilterAvailableText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.qr_filter_available)
    )
}

internal val qrFilterUsedText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.qr_filter_used)
    )
}

internal val qrRetryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.retry)
    )
}

internal val qrSaveGalleryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.qr_display_save_gallery)
    )
}

/**
 * The order is icon, then an 8 dp spacer, then the text. Inside the RowScope these sit side by
 * side, and the spacer is the only gap between the icon and the label.
 */
internal val qrCopyCodeButtonContent: @Composable RowScope.() -> Unit = {
    FontAwesomeIcon(
        FontAwesomeIcons.COPY,
        size = 16.sp
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = stringResource(R.string.qr_copy_code)
    )
}
