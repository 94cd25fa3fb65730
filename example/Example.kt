// The library's example: with the stand-in server from stubs/ running, makes each call once and
// prints its Result.
package example

import com.alrano.api.auth.AuthApi
import com.alrano.api.auth.model.*
import com.alrano.api.course.CourseApi
import com.alrano.api.course.model.CreateCourseRequest
import com.alrano.api.user.UserApi
import com.alrano.api.user.model.CreateUserRequest
import com.github.michaelbull.result.getOrElse
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.bearerAuth
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.*
import java.util.UUID

/** The client the API classes expect: base URL, JSON, WebSockets and, once signed in, the bearer token. */
fun apiClient(accessToken: String? = null, port: Int = 8080) = HttpClient(CIO) {
    install(ContentNegotiation) { json() }
    install(WebSockets)
    defaultRequest {
        url("http://127.0.0.1:$port")
        // Only a client given a token sends the Authorization header; the anonymous client sends
        // none.
        accessToken?.let { bearerAuth(it) }
    }
}

fun main() = runBlocking {
    val anonymous = apiClient()
    val authApi = AuthApi(anonymous)
    // A random address makes each run sign up a new email, since signing up an email twice gives
    // an error.
    val email = "ada-${UUID.randomUUID()}@example.com"
    println(authApi.signup(SignupRequest(email, "secret")))
    val signedIn = authApi.signInByEmailPassword(SignInByEmailPasswordRequest(email, "secret")).also(::println).getOrElse { error(it) }
    val tokens = authApi.refreshToken(RefreshTokenRequest(signedIn.refreshToken)).also(::println).getOrElse { error(it) }

    // User calls need the bearer token, so they go through this client and not the anonymous one.
    val client = apiClient(tokens.accessToken)
    val userApi = UserApi(client)
    // getMe and getById below look this user up, so it has to be created first.
    val user = userApi.create(CreateUserRequest("Ada")).also(::println).getOrElse { error(it) }
    println(userApi.getMe())
    // The response carries the id as text, while the API takes a UUID.
    println(userApi.getById(UUID.fromString(user.id)))
    println(userApi.search("ad"))

    val courseApi = CourseApi(client)
    // The caller picks the course id; create makes the course under it.
    val courseId = UUID.randomUUID()
    println(courseApi.create(CreateCourseRequest(courseId.toString(), "Kotlin")))
    val update = CreateCourseRequest(courseId.toString(), "Kotlin 2")
    println(courseApi.update(update))
    println(courseApi.getById(courseId))
    println(courseApi.getAll())

    val seen = CompletableDeferred<Unit>()
    // The feed runs inside runBlocking, so main cannot return until it is cancelled.
    val feed = launch { courseApi.getUpdates { seen.complete(Unit) } }
    // The feed says nothing when it is open, so the change is sent until the feed sees it.
    withTimeout(5_000) {
        while (!seen.isCompleted) {
            courseApi.update(update)
            delay(100)
        }
    }
    println("getUpdates saw a course change")
    feed.cancel()

    println(userApi.delete(UUID.fromString(user.id)))
    client.close()
    anonymous.close()
}
