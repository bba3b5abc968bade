/*
 * Update-check result: Idle, or available server ApplicationData with a flag marking the update as
 * forced.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.ApplicationData

sealed class AppUpdateState {
    data object Idle : AppUpdateState()
    data class UpdateAvailable(val serverData: ApplicationData, val isForceUpdate: Boolean) : AppUpdateState()
}
