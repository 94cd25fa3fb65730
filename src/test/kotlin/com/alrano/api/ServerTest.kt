package com.alrano.api

import com.alrano.api.auth.AuthApi
import com.alrano.api.auth.model.SignInByEmailPasswordRequest
import com.alrano.api.auth.model.SignupRequest
import com.github.michaelbull.result.get
import example.apiClient
import io.ktor.client.HttpClient
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.TestInstance
import stubs.startServer
import java.util.UUID

/** Runs the stand-in server from stubs/ once per test class, and gives its tests a client. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class ServerTest {
    // Off the default port, so a call that ignores the client's base URL fails.
    private val server = startServer(port = 8081)
    /**
     * Every client made here is closed in stopServer.
     */
    private val clients = mutableListOf<HttpClient>()
    /**
     * This must use the same port as the server.
     */
    val client = apiClient(port = 8081).also(clients::add)

    /**
     * A random email keeps every signup new on the shared server.
     */
    fun newEmail() = "${UUID.randomUUID()}@example.com"

    /** Signs a new user up and in, and returns a client that carries its access token. */
    suspend fun signedInClient(): HttpClient {
        val signInRequest = SignInByEmailPasswordRequest(newEmail(), "secret")
        // The signup result is ignored; if signup failed, the sign-in below gives no tokens and !!
        // throws.
        AuthApi(client).signup(SignupRequest(signInRequest.email, signInRequest.password))
        val tokens = AuthApi(client).signInByEmailPassword(signInRequest).get()!!
        return apiClient(tokens.accessToken, 8081).also(clients::add)
    }

    @AfterAll
    fun stopServer() {
        clients.forEach(HttpClient::close)
        server.stop()
    }
}
