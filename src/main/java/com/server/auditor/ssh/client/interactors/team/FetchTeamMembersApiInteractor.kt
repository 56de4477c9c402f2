/*
 * Fetches the team member list from a repository and reports the outcome through a callback.
 * fetchTeamMembers asks the repository for a result, then handleResult sends it to exactly one
 * callback method. Success passes its members to onMembersLoaded, Empty goes to onTeamEmpty, and
 * both Failure and NetworkFailure end in onFailure.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository

class FetchTeamMembersApiInteractor(private val fetchTeamMembersApiRepository: FetchTeamMembersApiRepository,
                                    private val callback: FetchTeamMembersCallback) {

    interface FetchTeamMembersCallback {
        fun onMembersLoaded(members: List<TeamMember>)

        fun onTeamEmpty()

        fun onFailure()
    }

    suspend fun fetchTeamMembers() {
        val result = fetchTeamMembersApiRepository.fetchTeamMembers()

        handleResult(result)
    }

    private suspend fun handleResult(result: FetchTeamMembersApiRepository.FetchTeamMembersResult) {
        when (result) {
            is FetchTeamMembersApiRepository.FetchTeamMembersResult.Success -> {
                callback.onMembersLoaded(result.members)
            }
            is FetchTeamMembersApiRepository.FetchTeamMembersResult.Failure -> {
                callback.onFailure()
            }
            is FetchTeamMembersApiRepository.FetchTeamMembersResult.NetworkFailure -> {
                // Network errors end in the same onFailure call as other failures, so callers
                // cannot tell the two apart.
                callback.onFailure()
            }
            // Empty is matched by equality rather than by type, unlike the other branches.
            FetchTeamMembersApiRepository.FetchTeamMembersResult.Empty -> {
                callback.onTeamEmpty()
            }
        }
    }
}
