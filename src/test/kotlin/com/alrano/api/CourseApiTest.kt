/*
 * Checks CourseApi's create, update, reads and WebSocket update feed against the server that
 * ServerTest starts. All calls go through the shared client, which carries no bearer token. Each
 * test makes its courses with fresh random UUIDs from newCourse, so courses that other tests leave
 * on the shared server don't clash with them.
 */
package com.alrano.api

import com.alrano.api.course.CourseApi
import com.alrano.api.course.model.CourseResponse
import com.alrano.api.course.model.CreateCourseRequest
import com.github.michaelbull.result.*
import kotlinx.coroutines.*
import kotlin.test.*
import java.util.UUID

class CourseApiTest : ServerTest() {
    private val courseApi = CourseApi(client)

    private fun newCourse() = CreateCourseRequest(UUID.randomUUID().toString(), "Kotlin")

    @Test
    fun create() = runBlocking<Unit> {
        val request = newCourse()
        // Create must echo the request's id and name back as a CourseResponse.
        assertEquals(Ok(CourseResponse(request.id, request.name)), courseApi.create(request))
    }

    @Test
    fun update() = runBlocking<Unit> {
        val request = newCourse()
        courseApi.create(request)
        // The copy keeps the id, so update replaces the course that create made.
        courseApi.update(request.copy(name = "Kotlin 2"))
        assertEquals("Kotlin 2", courseApi.getById(UUID.fromString(request.id)).get()?.name)
    }

    @Test
    fun getById() = runBlocking<Unit> {
        val course = courseApi.create(newCourse()).get()!!
        assertEquals(Ok(course), courseApi.getById(UUID.fromString(course.id)))
        // A random UUID names no course, so getById must give an error.
        assertNotNull(courseApi.getById(UUID.randomUUID()).getError())
    }

    @Test
    fun getAll() = runBlocking<Unit> {
        val course = courseApi.create(newCourse()).get()!!
        // Other tests' courses may also be listed, so only membership is checked.
        assertTrue(course in courseApi.getAll().get()!!)
    }

    @Test
    fun getUpdates() = runBlocking<Unit> {
        val seen = CompletableDeferred<Unit>()
        // The feed runs in its own coroutine so the loop below can keep creating courses, and its
        // callback completes seen on the first update.
        val feed = launch { courseApi.getUpdates { seen.complete(Unit) } }
        // The feed says nothing when it is open, so courses are created until it sees one.
        withTimeout(5_000) {
            while (!seen.isCompleted) {
                courseApi.create(newCourse())
                delay(100)
            }
        }
        // runBlocking waits for its children, so a feed left running would keep the test from
        // finishing.
        feed.cancel()
    }
}
