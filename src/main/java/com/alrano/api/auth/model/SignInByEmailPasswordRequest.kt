/*
 * Holds email and password strings; @Serializable lets kotlinx.serialization encode and decode it.
 */
package com.alrano.api.auth.model

import kotlinx.serialization.Serializable

@Serializable
data class SignInByEmailPasswordRequest(
  val email: String,
  val password: String
)
