package com.alrano.api.course.model

import kotlinx.serialization.Serializable

/**
 * Sent by both create and update: id is the text of a UUID that the caller picks; create makes the
 * course with that id, and update replaces it.
 */
@Serializable
data class CreateCourseRequest(
    val id: String,
    val name: String,
)
