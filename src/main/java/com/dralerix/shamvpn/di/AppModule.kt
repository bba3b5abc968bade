/*
 * Provides the app-wide Gson and SecureStorage, one of each per application. SecureStorage is
 * built on the application context with this same Gson, and NetworkModule's token provider, logout
 * handler and authenticator all receive that one instance. LocalDateTime.toString drops zero
 * seconds, so 12:00:00 is written as "2025-01-31T12:00", which ISO_DATE_TIME still reads back. A
 * text in any other form makes parse throw, and the whole response fails.
 */
package com.dralerix.shamvpn.di

import android.content.Context
import com.dralerix.shamvpn.utils.SecureStorage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * LocalDateTime travels as ISO-8601 text ("2025-01-31T12:00:00"); an offset, if the server
     * adds one, is ignored on reading.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, JsonSerializer<LocalDateTime> { value, _, _ ->
            JsonPrimitive(value.toString())
        })
        .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ ->
            LocalDateTime.parse(json.asString, DateTimeFormatter.ISO_DATE_TIME)
        })
        .create()

    @Provides
    @Singleton
    fun provideSecureStorage(@ApplicationContext context: Context, gson: Gson): SecureStorage =
        SecureStorage(context, gson)
}
