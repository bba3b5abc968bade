/*
 * Bundles client, device and subscription data into one value, where any part may be null.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.ActiveSubscriptionData
import com.dralerix.shamvpn.data.model.LocalClientData
import com.dralerix.shamvpn.data.model.LocalDeviceData

data class SettingsElement(
    val client: LocalClientData?,
    val device: LocalDeviceData?,
    val sub: ActiveSubscriptionData?,
)
