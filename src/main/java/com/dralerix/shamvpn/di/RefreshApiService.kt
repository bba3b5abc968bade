/*
 * Retrofit resolves v1/refresh against the base URL. As a suspend function, it throws
 * HttpException for a non-2xx answer and IOException when no answer comes.
 */
package com.dralerix.shamvpn.di

import com.dralerix.shamvpn.data.model.RefreshTokenRequest
import com.dralerix.shamvpn.data.model.TokenResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The refresh call alone, on a client without the authenticator, so that a refused refresh does
 * not start another refresh.
 */
interface RefreshApiService {
    @POST("v1/refresh")
    suspend fun extendToken(@Body args: RefreshTokenRequest): TokenResponse
}
