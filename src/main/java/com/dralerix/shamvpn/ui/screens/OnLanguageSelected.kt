/*
 * Writes the chosen language into shared Compose state, recomposing its readers.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.runtime.MutableState

fun onLanguageSelected(selectedLanguage: MutableState<String>, value: String) {
    selectedLanguage.value = value
}
