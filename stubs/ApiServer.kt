// Stand-in for the backend that AuthApi, UserApi and CourseApi call: a small in-memory Ktor
// server on 127.0.0.1:8080. Not part of the library.
package stubs

import com.alrano.api.auth.AuthErrs
import com.alrano.api.auth.model.*
import com.alrano.api.course.model.*
import com.alrano.api.user.model.*
import com.alrano.util.ErrorResponse
import io.ktor.http.*
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.*
import io.ktor.server.response.respond
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.*
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private class Account(val password: String, val userId: String)

private suspend fun ApplicationCall.fail(status: HttpStatusCode, message: String, reason: String = status.description) =
    respond(status, ErrorResponse(reason.uppercase().replace(' ', '_'), message))

/** Starts the server; with [wait] it blocks until the server stops. */
fun startServer(wait: Boolean = false, port: Int = 8080) = embeddedServer(CIO, host = "127.0.0.1", port = port) {
    val accounts = ConcurrentHashMap<String, Account>()
    val accessTokens = ConcurrentHashMap<String, String>()
    val refreshTokens = ConcurrentHashMap<String, String>()
    val users = ConcurrentHashMap<String, UserResponse>()
    val courses = ConcurrentHashMap<String, CourseResponse>()
    val sockets = ConcurrentHashMap.newKeySet<WebSocketSession>()

    fun tokensFor(userId: String) = TokenResponse(UUID.randomUUID().toString(), UUID.randomUUID().toString(), userId)
        .also { accessTokens[it.accessToken] = userId; refreshTokens[it.refreshToken] = userId }

    suspend fun ApplicationCall.caller(): String? {
        val userId = request.header(HttpHeaders.Authorization)?.removePrefix("Bearer ")?.let { accessTokens[it] }
        if (userId == null) fail(HttpStatusCode.Unauthorized, "A valid bearer token is required")
        return userId
    }

    install(ContentNegotiation) { json() }
    install(WebSockets)
    routing {
        post("/auth/signup") {
            val request = call.receive<SignupRequest>()
            if (accounts.putIfAbsent(request.email, Account(request.password, UUID.randomUUID().toString())) != null) {
                return@post call.fail(HttpStatusCode.Conflict, "Email already signed up", AuthErrs.USER_ALREADY_REGISTERED.name)
            }
            call.respond(HttpStatusCode.OK)
        }
        post("/auth/token") {
            when (call.request.queryParameters["grant_type"]) {
                "password" -> {
                    val request = call.receive<SignInByEmailPasswordRequest>()
                    val account = accounts[request.email]?.takeIf { it.password == request.password }
                        ?: return@post call.fail(HttpStatusCode.Unauthorized, "Wrong email or password")
                    call.respond(tokensFor(account.userId))
                }
                "refresh_token" -> {
                    val token = call.receive<RefreshTokenRequest>().refreshToken
                    if (token.isBlank()) {
                        return@post call.fail(HttpStatusCode.BadRequest, "Refresh token is required", AuthErrs.REFRESH_TOKEN_REQUIRED.name)
                    }
                    val userId = refreshTokens.remove(token)
                        ?: return@post call.fail(HttpStatusCode.Unauthorized, "Unknown refresh token")
                    call.respond(tokensFor(userId))
                }
            }
        }
        post("/users") {
            val userId = call.caller() ?: return@post
            val user = UserResponse(userId, call.receive<CreateUserRequest>().name)
            users[userId] = user
            call.respond(user)
        }
        get("/users/me") {
            val userId = call.caller() ?: return@get
            users[userId]?.let { call.respond(it) } ?: call.fail(HttpStatusCode.NotFound, "No user for this caller")
        }
        get("/users/{id}") {
            users[call.parameters["id"]!!]?.let { call.respond(it) } ?: call.fail(HttpStatusCode.NotFound, "No such user")
        }
        get("/users") {
            val query = call.request.queryParameters["q"].orEmpty()
            call.respond(users.values.filter { it.name.contains(query, ignoreCase = true) })
        }
        delete("/users/{id}") {
            users.remove(call.parameters["id"]!!)?.let { call.respond(HttpStatusCode.NoContent) }
                ?: call.fail(HttpStatusCode.NotFound, "No such user")
        }
        for (method in listOf(HttpMethod.Post, HttpMethod.Put)) route("/courses", method) {
            handle {
                val request = call.receive<CreateCourseRequest>()
                if (method == HttpMethod.Post && courses.containsKey(request.id)) {
                    return@handle call.fail(HttpStatusCode.Conflict, "Course already exists")
                }
                val course = CourseResponse(request.id, request.name)
                courses[course.id] = course
                call.respond(course)
                sockets.forEach { runCatching { it.send(Frame.Text(course.id)) } }
            }
        }
        get("/courses/{id}") {
            courses[call.parameters["id"]!!]?.let { call.respond(it) } ?: call.fail(HttpStatusCode.NotFound, "No such course")
        }
        get("/courses") {
            call.respond(courses.values.toList())
        }
        webSocket("/updates/courses") {
            sockets += this
            try {
                for (ignored in incoming) continue
            } finally {
                sockets -= this
            }
        }
    }
}.start(wait)

fun main() {
    startServer(wait = true)
}
