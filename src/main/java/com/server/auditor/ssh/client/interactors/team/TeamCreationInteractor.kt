/*
 * Asks the server to create a team with the given name and SSH keys, and on success stores the new
 * team's id on the device before notifying the callback.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.repositories.local.TeamLocalRepository
import com.server.auditor.ssh.client.repositories.team.TeamApiRepository
import com.server.auditor.ssh.client.repositories.team.TeamApiRepository.TeamCreationResult

/** Creates the team of the team trial on the server and keeps it on the device. */
class TeamCreationInteractor(
    private val teamApiRepository: TeamApiRepository,
    private val teamLocalRepository: TeamLocalRepository,
    private val callback: TeamCreationCallback
) {
    suspend fun registerTeam(teamName: String, sshKeys: List<String>) {
        when (val result = teamApiRepository.createTeam(teamName, sshKeys)) {
            is TeamCreationResult.Success -> {
                // Saved before the success callback, so code run from that callback finds the team
                // stored; the failure branches store nothing and only notify.
                teamLocalRepository.saveTeam(result.teamId)
                callback.onTeamTrialCreationSuccess()
            }
            TeamCreationResult.Failed -> callback.onTeamTrialCreationFailed()
            TeamCreationResult.NetworkError -> callback.onTeamTrialCreationNetworkError()
        }
    }

    interface TeamCreationCallback {
        fun onTeamTrialCreationSuccess()
        fun onTeamTrialCreationFailed()
        fun onTeamTrialCreationNetworkError()
    }
}
