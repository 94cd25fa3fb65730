/*
 * Checks AuthApi's signup, password sign-in and token refresh against the server that ServerTest
 * starts, through its shared client. Each test signs up a fresh random email through signUp, so no
 * test depends on another's account or on test order.
 */
package com.alrano.api

import com.alrano.api.auth.AuthApi
import com.alrano.api.auth.AuthErrs
import com.alrano.api.auth.model.*
import com.github.michaelbull.result.*
import kotlinx.coroutines.*
import kotlin.test.*

class AuthApiTest : ServerTest() {
    private val authApi = AuthApi(client)

    // Asserts signup gave Ok(Unit), so a later failure points at the step under test.
    private suspend fun signUp(): SignupRequest {
        val request = SignupRequest(newEmail(), "secret")
        assertEquals(Ok(Unit), authApi.signup(request))
        return request
    }

    @Test
    fun signup() = runBlocking<Unit> {
        val request = signUp()
        // A second signup with the same email must fail with reason USER_ALREADY_REGISTERED.
        assertEquals(AuthErrs.USER_ALREADY_REGISTERED.name, authApi.signup(request).getError()?.reason)
    }

    @Test
    fun signInByEmailPassword() = runBlocking<Unit> {
        val request = signUp()
        assertNotNull(authApi.signInByEmailPassword(SignInByEmailPasswordRequest(request.email, "secret")).get())
        assertNotNull(authApi.signInByEmailPassword(SignInByEmailPasswordRequest(request.email, "wrong")).getError())
    }

    @Test
    fun refreshToken() = runBlocking<Unit> {
        val tokens = authApi.signInByEmailPassword(SignInByEmailPasswordRequest(signUp().email, "secret")).get()!!
        val refreshed = authApi.refreshToken(RefreshTokenRequest(tokens.refreshToken)).get()!!
        assertEquals(tokens.userId, refreshed.userId)
        // Refresh must keep the userId but issue a new access token.
        assertNotEquals(tokens.accessToken, refreshed.accessToken)
        // A blank refresh token must be refused with reason REFRESH_TOKEN_REQUIRED.
        val error = authApi.refreshToken(RefreshTokenRequest(" ")).getError()
        assertEquals(AuthErrs.REFRESH_TOKEN_REQUIRED.name, error?.reason)
    }
}
