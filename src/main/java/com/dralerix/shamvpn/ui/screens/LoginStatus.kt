/*
 * Outcomes a login attempt can report, from wrong credentials to a registered device.
 */
package com.dralerix.shamvpn.ui.screens

enum class LoginStatus {
    WRONG_CREDENTIALS,
    INTERNAL_DEVICE_ERROR,
    NO_SUBSCRIPTIONS,
    ACTIVE_SUBSCRIPTION,
    DEVICE_REGISTERED
}
