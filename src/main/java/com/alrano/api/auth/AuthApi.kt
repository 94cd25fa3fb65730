/*
 * Wraps authentication endpoints as suspend calls over an injected Ktor HttpClient. Each method
 * posts a JSON body and branches on the HTTP status: a success status yields Ok with the decoded
 * payload, and any other status yields Err with the body decoded as ErrorResponse. Network and
 * decoding failures are not caught and reach the caller as exceptions.
 */
package com.alrano.api.auth

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.alrano.api.auth.model.RefreshTokenRequest
import com.alrano.api.auth.model.SignInByEmailPasswordRequest
import com.alrano.api.auth.model.SignupRequest
import com.alrano.api.auth.model.TokenResponse
import com.alrano.util.ErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class AuthApi(private val client: HttpClient) {
    suspend fun signup(signupRequest: SignupRequest): Result<Unit, ErrorResponse> {
        val response = client.post("/auth/signup") {
            contentType(ContentType.Application.Json)
            setBody(signupRequest)
        }
        // A non-success status such as 409 comes back as Err rather than being thrown, but if that
        // body cannot be decoded as ErrorResponse, the decode throws instead.
        if (!response.status.isSuccess()) {
            return Err(response.body<ErrorResponse>())
        }
        return Ok(response.body<Unit>())
    }

    suspend fun signInByEmailPassword(signInByEmailPasswordRequest: SignInByEmailPasswordRequest): Result<TokenResponse, ErrorResponse> {
        val response = client.post("/auth/token") {
            contentType(ContentType.Application.Json)
            setBody(signInByEmailPasswordRequest)
            // grant_type is sent as a query parameter, not in the JSON body, and it is the only
            // difference from refreshToken's request to the same path.
            parameter("grant_type", "password")
        }
        if (!response.status.isSuccess()) {
            return Err(response.body<ErrorResponse>())
        }
        return Ok(response.body<TokenResponse>())
    }

    suspend fun refreshToken(refreshTokenRequest: RefreshTokenRequest): Result<TokenResponse, ErrorResponse> {
        val response = client.post("/auth/token") {
            contentType(ContentType.Application.Json)
            // Putting the parameter before setBody changes nothing, since the builder applies both
            // before the request is sent.
            parameter("grant_type", "refresh_token")
            setBody(refreshTokenRequest)
        }
        if (!response.status.isSuccess()) {
            return Err(response.body<ErrorResponse>())
        }
        return Ok(response.body<TokenResponse>())
    }
}
