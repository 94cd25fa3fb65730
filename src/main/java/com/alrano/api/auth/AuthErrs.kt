/*
 * Lists the auth failure reasons; each constant can be used wherever an ErrorReason is expected.
 */
package com.alrano.api.auth

enum class AuthErrs : ErrorReason{

    REFRESH_TOKEN_REQUIRED,
    USER_ALREADY_REGISTERED
}
