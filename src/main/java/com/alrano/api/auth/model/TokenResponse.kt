/*
 * Serializable payload holding an access token, a refresh token and a user id, all required
 * strings.
 */
package com.alrano.api.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
)
