/*
 * AuthInterceptor calls it once per request, blocking until it returns.
 */
package com.dralerix.shamvpn.di

/** Gives the stored access token, or null when none is stored. */
interface TokenProvider {
    suspend fun getToken(): String?
}
