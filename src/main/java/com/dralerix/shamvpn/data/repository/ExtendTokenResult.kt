package com.dralerix.shamvpn.data.repository

import com.dralerix.shamvpn.data.model.LocalClientData

/**
 * Sealed class to represent the different outcomes of the token extension process.
 */
sealed class ExtendTokenResult {
    data class Success(val data: LocalClientData) : ExtendTokenResult()
    /**
     * Returned for status 400, 401 or 403, and for an access token without a payload segment.
     */
    object InvalidRefreshToken : ExtendTokenResult()
    object NetworkError : ExtendTokenResult()
    object UnknownError : ExtendTokenResult()
}
