/*
 * Mode strings; showActivationSnackbar compares against INVOICE to choose its wrong-QR message.
 */
package com.dralerix.shamvpn.ui.screens

object ActivationModes {
    const val ACTIVATION = "activation"
    const val INVOICE = "invoice"
}
