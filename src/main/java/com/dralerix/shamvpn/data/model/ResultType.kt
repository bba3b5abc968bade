package com.dralerix.shamvpn.data.model

/**
 * data is typed T even on failure, so failing callers must still supply a T.
 */
data class ResultType<T>(
    val isSuccess: Boolean,
    val data: T,
    val errorMessage: String?
)
