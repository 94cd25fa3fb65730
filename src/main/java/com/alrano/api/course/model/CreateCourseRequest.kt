package com.alrano.api.course.model

import kotlinx.serialization.Serializable

/**
 * Sent by both create and update: id is the text of a UUID that the caller picks, and the server
 * creates the course or replaces the one with that id.
 */
@Serializable
data class CreateCourseRequest(
    val id: String,
    val name: String,
)
