/*
 * Wraps a Compose state holder as a suspend callback that stores each language code passed in.
 */
package com.dralerix.shamvpn.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectedLanguageUpdater(
    private val selectedLanguage: MutableState<String>
) : suspend (String) -> Unit {
    override suspend fun invoke(lang: String) {
        selectedLanguage.value = lang
    }
}
