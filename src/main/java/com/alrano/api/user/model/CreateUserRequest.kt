package com.alrano.api.user.model

import kotlinx.serialization.Serializable

/**
 * The user created is the caller named by the request's bearer token.
 */
@Serializable
data class CreateUserRequest(
    val name: String,
)
