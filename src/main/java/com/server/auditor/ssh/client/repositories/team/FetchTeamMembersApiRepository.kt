/*
 * Fetches the team's members from the server and sorts the reply into one of four outcomes that
 * callers switch over. Only the request runs on the network dispatcher; the reply is classified on
 * the caller's context.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.models.teams.TeamMember
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Fetches the members of the user's team from the server. */
class FetchTeamMembersApiRepository(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {
    /**
     * Reply body; members is null when the reply has no such field.
     */
    class TeamMembersResponse(val members: List<TeamMember>?)

    sealed class FetchTeamMembersResult {
        class Success(val members: List<TeamMember>) : FetchTeamMembersResult()
        object Failure : FetchTeamMembersResult()
        object NetworkFailure : FetchTeamMembersResult()
        object Empty : FetchTeamMembersResult()
    }

    suspend fun fetchTeamMembers(): FetchTeamMembersResult = try {
        val response = withContext(networkDispatcher) { apiClient.syncRestInterface().fetchTeamMembers() }
        val members = response.body()?.members
        when {
            // A failed status and a missing list both count as Failure, and this is checked before
            // the empty check.
            !response.isSuccessful || members == null -> FetchTeamMembersResult.Failure
            members.isEmpty() -> FetchTeamMembersResult.Empty
            else -> FetchTeamMembersResult.Success(members)
        }
    } catch (e: IOException) {
        // Other exceptions are not caught and reach the caller.
        FetchTeamMembersResult.NetworkFailure
    }
}
