package com.dralerix.shamvpn.data.repository

/**
 * Categorizes the type of API error.
 */
enum class ErrorType {
    /**
     * NETWORK fits the connection failures where no HTTP status arrives.
     */
    NETWORK,
    HTTP_CLIENT_ERROR,
    HTTP_SERVER_ERROR,
    INVALID_TOKEN,
    UNKNOWN
}
