package com.dralerix.shamvpn.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

// DataStore extension
private val Context.secureDataStore: DataStore<Preferences> by preferencesDataStore(name = "secure_prefs")
