/*
 * Saves a chosen language code, then applies it to the context's locale, and reports any failure
 * in a snackbar instead of throwing.
 */
package com.dralerix.shamvpn.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import com.dralerix.shamvpn.utils.LanguagePrefs
import com.dralerix.shamvpn.utils.LocaleHelper

internal class LanguageSaver(
    private val context: Context,
    private val lang: String,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        try {
            LanguagePrefs.saveLanguage(context, lang)
            // Runs only after saving succeeds, because an exception from the save skips straight
            // to the catch block.
            LocaleHelper.updateLocale(context)
        } catch (e: Exception) {
            snackbarHostState.showSnackbar(
                message = "${e.message}",
                duration = SnackbarDuration.Short
            )
        }
    }
}
