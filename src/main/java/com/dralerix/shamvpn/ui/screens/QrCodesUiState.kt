/*
 * Tracks a loading flag, the code list and an optional error; defaults are idle and empty.
 */
package com.dralerix.shamvpn.ui.screens

import com.dralerix.shamvpn.data.model.QrCodeModel

data class QrCodesUiState(
    val isLoading: Boolean = false,
    val codes: List<QrCodeModel> = emptyList(),
    val error: String? = null,
)
