package com.dralerix.shamvpn.data.model

/** The two tokens of a refresh answer. */
data class TokenPair(val accessToken: String, val refreshToken: String)
