/*
 * Creates a team from a name and a list of SSH key strings and reports the new team's id. The
 * whole call, including building the body, runs on the given dispatcher.
 */
package com.server.auditor.ssh.client.repositories.team

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Creates the signed-in account's team on the server. */
class TeamApiRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    sealed class TeamCreationResult {
        class Success(val teamId: Long) : TeamCreationResult()
        object Failed : TeamCreationResult()
        object NetworkError : TeamCreationResult()
    }

    suspend fun createTeam(teamName: String, sshKeys: List<String>): TeamCreationResult = withContext(dispatcher) {
        try {
            val body = JsonObject()
            body.addProperty("name", teamName)
            // An empty key list is sent as [].
            body.add("ssh_keys", JsonArray().apply { sshKeys.forEach { add(it) } })
            val response = apiClient.syncRestInterface().createTeam(body)
            val team = response.body()
            // Success needs a 2xx status and a body. The id is read as a long from the body's "id"
            // field.
            if (response.isSuccessful && team != null) TeamCreationResult.Success(team.get("id").asLong)
            else TeamCreationResult.Failed
        } catch (e: IOException) {
            // Only I/O failures land here; other exceptions reach the caller.
            TeamCreationResult.NetworkError
        }
    }
}
