/*
 * Wires the network stack as two chains that share one Gson and one base URL. The main chain runs
 * from the OkHttpClient with AuthInterceptor and TokenRefreshAuthenticator, to Retrofit, to
 * ApiService. The refresh chain runs from the @NoAuthClient client, to the @RefreshRetrofit
 * Retrofit, to RefreshApiService, and the authenticator depends on that chain. Keeping the two
 * apart means the dependency graph has no cycle, since the main client itself needs the
 * authenticator. The token provider and the logout handler read and clear the same SecureStorage.
 */
package com.dralerix.shamvpn.di

import com.dralerix.shamvpn.data.network.ApiService
import com.dralerix.shamvpn.utils.Constants
import com.dralerix.shamvpn.utils.SecureStorage
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The client without the auth interceptor and authenticator, used for the token refresh. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class NoAuthClient

/** The Retrofit behind RefreshApiService, built on the NoAuthClient client. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class RefreshRetrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * The backend's base URL. The system property shamvpn.api.base_url overrides the product's
     * address, so that a run on a development machine can point the app at its own backend.
     */
    private val baseUrl: String
        get() = System.getProperty("shamvpn.api.base_url") ?: Constants.API_BASE_URL

    @Provides
    @Singleton
    fun provideTokenProvider(secureStorage: SecureStorage): TokenProvider = object : TokenProvider {
        // Null when no client data is stored, and AuthInterceptor then sends the request without a
        // header.
        override suspend fun getToken(): String? = secureStorage.getClientData()?.accessToken
    }

    @Provides
    @Singleton
    fun provideLogoutHandler(secureStorage: SecureStorage): LogoutHandler =
        DefaultLogoutHandler(secureStorage)

    @Provides
    @Singleton
    fun provideTokenRefreshAuthenticator(
        secureStorage: SecureStorage,
        tokenProvider: TokenProvider,
        logoutHandler: LogoutHandler,
        refreshApiService: RefreshApiService
    ): TokenRefreshAuthenticator =
        TokenRefreshAuthenticator(secureStorage, tokenProvider, logoutHandler, refreshApiService)

    /**
     * 30-second connect and read limits; the write timeout keeps OkHttp's default.
     */
    @Provides
    @Singleton
    @NoAuthClient
    fun provideNoAuthOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * addInterceptor makes AuthInterceptor an application interceptor, which runs once per call. A
     * request the authenticator re-sends after a 401 therefore keeps the headers the authenticator
     * gives it.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        tokenRefreshAuthenticator: TokenRefreshAuthenticator
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .authenticator(tokenRefreshAuthenticator)
        .build()

    /**
     * baseUrl is read when each Retrofit is built, so both use the same base URL; Retrofit rejects
     * a base URL whose path does not end in '/'.
     */
    @Provides
    @Singleton
    @RefreshRetrofit
    fun provideRefreshRetrofit(@NoAuthClient okHttpClient: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    @Provides
    @Singleton
    fun provideRefreshApiService(@RefreshRetrofit retrofit: Retrofit): RefreshApiService =
        retrofit.create(RefreshApiService::class.java)

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
