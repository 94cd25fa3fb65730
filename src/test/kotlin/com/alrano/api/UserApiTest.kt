/*
 * Checks UserApi's create, reads, search and delete against the server that ServerTest starts.
 * newUser signs a fresh account in through signedInClient, creates its user, and returns the
 * UserApi bound to that account's token together with the created user. Each test therefore works
 * on a user of its own.
 */
package com.alrano.api

import com.alrano.api.user.UserApi
import com.alrano.api.user.model.CreateUserRequest
import com.alrano.api.user.model.UserResponse
import com.github.michaelbull.result.*
import kotlinx.coroutines.*
import kotlin.test.*
import java.util.UUID

class UserApiTest : ServerTest() {
    private suspend fun newUser(name: String = "Ada"): Pair<UserApi, UserResponse> {
        val userApi = UserApi(signedInClient())
        return userApi to userApi.create(CreateUserRequest(name)).get()!!
    }

    @Test
    fun create() = runBlocking<Unit> {
        assertEquals("Ada", newUser().second.name)
    }

    @Test
    fun getMe() = runBlocking<Unit> {
        val (userApi, user) = newUser()
        assertEquals(Ok(user), userApi.getMe())
        // The shared client has no bearer token, so getMe through it must fail.
        assertNotNull(UserApi(client).getMe().getError())
    }

    @Test
    fun getById() = runBlocking<Unit> {
        val (userApi, user) = newUser()
        assertEquals(Ok(user), userApi.getById(UUID.fromString(user.id)))
        assertNotNull(userApi.getById(UUID.randomUUID()).getError())
    }

    @Test
    fun search() = runBlocking<Unit> {
        val (userApi, user) = newUser("Grace ${UUID.randomUUID()}")
        // The random suffix makes the name unique, so only this user should match, and the
        // lower-case query tests that matching ignores case.
        assertEquals(Ok(listOf(user)), userApi.search(user.name.lowercase()))
    }

    @Test
    fun delete() = runBlocking<Unit> {
        val (userApi, user) = newUser()
        assertEquals(Ok(Unit), userApi.delete(UUID.fromString(user.id)))
        assertNotNull(userApi.getById(UUID.fromString(user.id)).getError())
        // Deleting the same id a second time must also fail.
        assertNotNull(userApi.delete(UUID.fromString(user.id)).getError())
    }
}
