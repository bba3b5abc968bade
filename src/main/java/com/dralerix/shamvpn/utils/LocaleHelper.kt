/*
 * Reads the saved language code from LanguagePrefs, blocking until its first value arrives, and
 * applies it as the default locale and to each Resources configuration.
 */
package com.dralerix.shamvpn.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object LocaleHelper {
    /**
     * Applies the saved language to the context's resources, the application's and the default
     * locale. The layout direction follows the locale, so Arabic lays out right to left.
     */
    @Suppress("DEPRECATION")
    fun updateLocale(context: Context) {
        val locale = Locale(runBlocking { LanguagePrefs.getLanguage(context).first() })
        Locale.setDefault(locale)
        // A set, so when the two contexts share one Resources object it is updated only once.
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
