package com.alrano.api.user.model

import kotlinx.serialization.Serializable

/**
 * id is the userId of the caller's TokenResponse.
 */
@Serializable
data class UserResponse(
    val id: String,
    val name: String,
)
