/*
 * Holds fixed composable lambdas for store screens: button labels, icons, a badge label and two
 * card bodies. They are stored as properties of one object, so every read hands back the same
 * lambda instance instead of building a new one. Each lambda resolves its string resource when it
 * composes, so the text follows the current locale. The RowScope and ColumnScope receivers fit
 * them to row-based slots such as Material3 button content and to column-based slots. No state is
 * shared, and they only need to be invoked inside a composition.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dralerix.shamvpn.R
import com.dralerix.shamvpn.utils.FontAwesomeIcon
import com.dralerix.shamvpn.utils.FontAwesomeIcons

/**
 * Properties are created once, when the object is first accessed, and keep the same identity for
 * the rest of the process.
 */
object ComposableSingletonsStoreScreenKt {

    /**
     * The RowScope receiver is not used by the body; it only makes the lambda's type fit row-based
     * content slots.
     */
    internal val contactSupportButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.store_contact_support)
        )
    }
    internal val applyButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.shared_apply))
    }
    /**
     * Icon lambdas take no receiver, so they fit plain () -> Unit slots.
     */
    internal val cartIcon: @Composable () -> Unit = {
        FontAwesomeIcon(FontAwesomeIcons.SHOPPING_CART)
    }
    internal val qrCodesIcon: @Composable () -> Unit = {
        FontAwesomeIcon(FontAwesomeIcons.ACT_CODE)
    }
    internal val menuIcon: @Composable () -> Unit = {
        FontAwesomeIcon(FontAwesomeIcons.MORE_VERT)
    }
    /**
     * The titleMedium style replaces whatever text style the surrounding slot would supply.
     */
    internal val getStartedButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.SubHubScreen_get_started),
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val redeemCodeButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.store_redeem_code)
        )
    }
    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.retry))
    }
    /**
     * The text is drawn in onPrimary, so it is only readable when the caller puts it on a
     * primary-colored background. The 12dp by 4dp padding sizes it as a badge.
     */
    internal val mostPopularText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.store_most_popular),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onPrimary,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
    }
    internal val sharedSettingsTitleText: @Composable (() -> Unit) = {
        Text(
            text = stringResource(id = R.string.Shared_Settings_title)
        )
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.shared_cancel))
    }
    internal val applyPromoText: @Composable (() -> Unit) = {
        Text(stringResource(id = R.string.store_apply_promo))
    }
    /**
     * It nests its own Column with 20dp padding and 12dp spacing, so the caller's column
     * arrangement does not space the heading and points.
     */
    internal val benefitsCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.SubHubScreen_opening_sentence),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )

            // Each point's text is resolved here and passed to BenefitItem as a plain string.
            BenefitItem(stringResource(R.string.SubHubScreen_point_1))
            BenefitItem(stringResource(R.string.SubHubScreen_point_2))
        }
    }
    internal val enterPromoText: @Composable (() -> Unit) = {
        Text(stringResource(id = R.string.store_enter_promo))
    }

    internal val appNameText: @Composable (() -> Unit) = {
        Text(stringResource(id = R.string.app_name))
    }
    internal val skipButtonText: @Composable RowScope.() -> Unit = {
        Text(stringResource(id = R.string.shared_skip))
    }
    /**
     * Its layout matches benefitsCardContent and only the strings differ, so a change to padding,
     * spacing or heading style has to be made in both.
     */
    internal val trustCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = stringResource(R.string.SubHubScreen_trust_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )

            BenefitItem(stringResource(R.string.SubHubScreen_trust_indicator_1))
            BenefitItem(stringResource(R.string.SubHubScreen_trust_indicator_2))
        }
    }
    internal val payInvoiceButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.store_pay_invoice)
        )
    }
}
