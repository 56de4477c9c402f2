package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository.TeamItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.IOException

/** Team calls to the server, made with the account's API client on the given dispatcher. */
class TeamRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher,
    private val gson: Gson
) {
    /** The team's members as last kept, refreshed from the server in the background. */
    fun getTeams(): LiveData<List<TeamItem>> {
        val membersRepository = ServiceLocator.INSTANCE.keyStorage
        CoroutineScope(dispatcher).launch { refreshMembers() }
        return membersRepository.getMembers()
    }

    /** Fetches the members and pending invites and keeps them; false when the server is not reached. */
    suspend fun refreshMembers(): Boolean {
        val body = try {
            apiClient.syncRestInterface().fetchTeamMembersAndInvites().body()
        } catch (e: IOException) {
            null
        } ?: return false
        val members = body.getAsJsonArray("members").map {
            val member = it.asJsonObject
            val email = member.get("email").asString
            TeamItem(member.get("id").asLong, email, email, member.get("status").asString)
        }
        ServiceLocator.INSTANCE.keyStorage.saveMembers(body.get("team_id").asLong, members)
        return true
    }
}
