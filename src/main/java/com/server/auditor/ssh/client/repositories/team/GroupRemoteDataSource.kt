package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Team group calls to the server, made with the account's API client on the given dispatcher. */
class GroupRemoteDataSource(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    /** The team's members and pending invites; null when the server is not reached or refuses. */
    suspend fun fetchTeamMembers(): List<TeamMemberItem>? = withContext(dispatcher) {
        val body = try {
            apiClient.syncRestInterface().fetchTeamMembersAndInvites().body()
        } catch (e: IOException) {
            null
        } ?: return@withContext null
        body.getAsJsonArray("members").map {
            val member = it.asJsonObject
            TeamMemberItem(member.get("id").asLong, member.get("email").asString, member.get("status").asString)
        }
    }
}
