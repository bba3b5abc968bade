package com.dralerix.shamvpn.di

/** Request tag counting how many times the authenticator has re-sent a request. */
data class RetryCount(val count: Int)
