/*
 * Wraps the course endpoints of an HTTP client, turning each response into a Result: a non-success
 * status is decoded as ErrorResponse, otherwise as the course payload. Create and update send the
 * same JSON body to one path, differing only in POST versus PUT. A websocket listener signals
 * changes without passing their content.
 */
package com.alrano.api.course

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import com.alrano.api.course.model.CourseResponse
import com.alrano.api.course.model.CreateCourseRequest
import com.alrano.util.ErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.websocket.Frame
import kotlinx.coroutines.channels.consumeEach
import java.util.UUID

class CourseApi(private val client: HttpClient) {

    suspend fun create(createCourseRequest: CreateCourseRequest): Result<CourseResponse, ErrorResponse> {
        val response = client.post("/courses") {
            contentType(ContentType.Application.Json)
            setBody(createCourseRequest)
        }

        // isSuccess accepts only 2xx codes, so a 404, for example, is read as ErrorResponse; an
        // error body that isn't in that shape makes body() throw rather than return Err.
        return if (!response.status.isSuccess()) {
            Err(response.body<ErrorResponse>())
        } else {
            Ok(response.body<CourseResponse>())
        }
    }

    suspend fun update(createCourseRequest: CreateCourseRequest): Result<CourseResponse, ErrorResponse> {
        // No course id is in the URL, so which course changes rests on the request body.
        val response = client.put("/courses") {
            contentType(ContentType.Application.Json)
            setBody(createCourseRequest)
        }

        return if (!response.status.isSuccess()) {
            Err(response.body<ErrorResponse>())
        } else {
            Ok(response.body<CourseResponse>())
        }
    }

    suspend fun getById(courseId: UUID): Result<CourseResponse, ErrorResponse> {
        val response = client.get("/courses/$courseId")

        return if (!response.status.isSuccess()) {
            Err(response.body<ErrorResponse>())
        } else {
            Ok(response.body<CourseResponse>())
        }
    }

    suspend fun getAll(): Result<List<CourseResponse>, ErrorResponse> {
        val response = client.get("/courses")

        return if (!response.status.isSuccess()) {
            Err(response.body<ErrorResponse>())
        } else {
            // An empty list from the server is still Ok.
            Ok(response.body<List<CourseResponse>>())
        }
    }

    // Calls onUpdate for every text frame received on the updates socket
    suspend fun getUpdates(onUpdate: suspend () -> Unit) {
        // Suspends until the socket closes, because consumeEach only finishes when the incoming
        // channel ends.
        client.webSocket(
            method = HttpMethod.Get,
            path = "/updates/courses"
        ) {
            incoming.consumeEach { frame ->
                if (frame is Frame.Text) {
                    onUpdate()
                }
            }
        }
    }
}
