/*
 * Three outcomes, so a refused token is told apart from a lost connection.
 */
package com.dralerix.shamvpn.di

/** How a token refresh ended: new tokens stored, the refresh token refused, or no answer. */
enum class RefreshResult {
    Success,
    InvalidToken,
    NetworkError
}
