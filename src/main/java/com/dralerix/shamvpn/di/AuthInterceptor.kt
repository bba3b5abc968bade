/*
 * Adds the Authorization header when a token is stored, and otherwise sends the request unchanged.
 */
package com.dralerix.shamvpn.di

import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/** Sends the stored access token as a Bearer token with every request of the main client. */
class AuthInterceptor @Inject constructor(
    private val tokenProvider: TokenProvider
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // intercept is synchronous, so the suspending lookup blocks the OkHttp thread until it
        // returns.
        val token = runBlocking { tokenProvider.getToken() }
            ?: return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        )
    }
}
