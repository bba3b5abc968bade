/*
 * Names two authentication flows: signup and forgotten password.
 */
package com.dralerix.shamvpn.data.model

enum class AuthActionEnum {
    SIGNUP,
    FORGOT_PASSWORD
}
