package com.alrano.util

import kotlinx.serialization.Serializable

/**
 * The body of every non-2xx reply; for an auth error, reason is the name of an AuthErrs constant.
 */
@Serializable
data class ErrorResponse(
    val reason: String,
    val message: String,
)
