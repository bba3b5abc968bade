package com.dralerix.shamvpn.data.model

/**
 * data is null on failure. Repositories build it as ResultType(isSucceed = ..., data = ...) or
 * ResultType(isSucceed = ..., msg = ...) through the companion's invoke; callers read isSuccess
 * as a property or through isSuccess().
 */
data class ResultType<out T>(
    @get:JvmName("succeeded") val isSuccess: Boolean,
    val data: T? = null,
    val errorMessage: String? = null
) {
    fun isSuccess() = isSuccess

    companion object {
        operator fun <T> invoke(isSucceed: Boolean, data: T? = null, msg: String? = null) =
            ResultType(isSucceed, data, msg)
    }
}
