/*
 * Data model for a course: its id and name.
 */
package com.alrano.api.course.model

import kotlinx.serialization.Serializable

@Serializable
data class CourseResponse(
    val id: String,
    val name: String,
)
