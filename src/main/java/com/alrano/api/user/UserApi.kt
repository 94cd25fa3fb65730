/*
 * Wraps the user endpoints of an HTTP service in suspending calls that return a Result instead of
 * a raw response. Each method sends one request through the shared HttpClient and then checks the
 * status: a 2xx code decodes the body as the success type, and any other code decodes it as
 * ErrorResponse.
 */
package com.alrano.api.user

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.alrano.api.user.model.CreateUserRequest
import com.alrano.api.user.model.UserResponse
import com.alrano.util.ErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.UUID

/**
 * The client is the only state, so calls do not depend on each other and can run in any order.
 */
class UserApi(
    private val client: HttpClient
) {
    suspend fun create(createUserRequest: CreateUserRequest): Result<UserResponse, ErrorResponse> {
        val response = client.post("/users") {
            // The JSON content type lets the client's content negotiation serialize the request
            // object.
            contentType(ContentType.Application.Json)
            setBody(createUserRequest)
        }

        return if (response.status.isSuccess()) {
            Ok(response.body<UserResponse>())
        } else {
            // If the error body does not decode as ErrorResponse, this call throws, so the caller
            // gets an exception rather than an Err.
            Err(response.body<ErrorResponse>())
        }
    }

    suspend fun getMe(): Result<UserResponse, ErrorResponse> {
        val response = client.get("/users/me")

        return if (response.status.isSuccess()) {
            Ok(response.body<UserResponse>())
        } else {
            Err(response.body<ErrorResponse>())
        }
    }

    suspend fun getById(userId: UUID): Result<UserResponse, ErrorResponse> {
        val response = client.get("/users/${userId}")

        return if (response.status.isSuccess()) {
            Ok(response.body<UserResponse>())
        } else {
            Err(response.body<ErrorResponse>())
        }
    }

    suspend fun search(query: String): Result<List<UserResponse>, ErrorResponse> {
        val response = client.get("/users") {
            // The search text is sent as the URL-encoded q query parameter.
            parameter("q", query)
        }

        return if (response.status.isSuccess()) {
            Ok(response.body<List<UserResponse>>()) 
        } else {
            Err(response.body<ErrorResponse>())
        }
    }
    
    suspend fun delete(userId: UUID): Result<Unit, ErrorResponse> {
        val response = client.delete("/users/${userId}")

        return if (response.status.isSuccess()) {
            // Asking for Unit does not need a body to decode, so an empty success response still
            // gives Ok(Unit).
            Ok(response.body<Unit>())
        } else {
            Err(response.body<ErrorResponse>())
        }
    }
}
