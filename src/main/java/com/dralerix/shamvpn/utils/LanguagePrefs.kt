/*
 * Keeps the chosen language code in a preferences DataStore named language_prefs and exposes it as
 * a Flow. Reads and writes go through the application context, so every caller shares the one
 * store the delegate creates.
 */
package com.dralerix.shamvpn.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate has to stay a single top-level declaration, because two
 * DataStores active on the same file in one process are an error.
 */
private val Context.languageDataStore: DataStore<Preferences> by preferencesDataStore(name = "language_prefs")

/**
 * The app's language, "ar" or "en". Nothing saved, or an unreadable store, reads as "ar".
 */
object LanguagePrefs {
    private val LANGUAGE_KEY = stringPreferencesKey("language")
    private const val DEFAULT_LANGUAGE = "ar"

    // KeyedPreferenceFlow reads this key from each emission, and a null from it becomes "ar".
    fun getLanguage(context: Context): Flow<String> =
        KeyedPreferenceFlow(
            context.applicationContext.languageDataStore.data.catch { recoverValueSafely(it) },
            LANGUAGE_KEY
        ).map { it ?: DEFAULT_LANGUAGE }

    suspend fun saveLanguage(context: Context, language: String) {
        // edit suspends until the write completes, and collectors of getLanguage then receive the
        // new value.
        context.applicationContext.languageDataStore.edit { it[LANGUAGE_KEY] = language }
    }
}
