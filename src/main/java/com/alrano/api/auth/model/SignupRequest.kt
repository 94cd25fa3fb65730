/*
 * Carries email and password; with no defaults, kotlinx.serialization decoding rejects input
 * missing either field.
 */
package com.alrano.api.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class SignupRequest(
  val email: String,
  val password: String
)
