/*
 * Serializable request body holding one required refresh token string.
 */
package com.alrano.api.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String,
)
