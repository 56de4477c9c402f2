/*
 * Fetches the team's members in a coroutine of the caller's scope and passes them to the callback
 * without the signed-in user. A failed fetch, signalled by null, calls onFail instead.
 */
package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.repositories.team.GroupLocalDataSource
import com.server.auditor.ssh.client.repositories.team.GroupRemoteDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the others in the signed-in account's team, members and pending invites, whom shared
 * groups reach.
 */
class TeamInvitesInteractor(
    private val groupLocalDataSource: GroupLocalDataSource,
    private val groupRemoteDataSource: GroupRemoteDataSource,
    private val callback: TeamInvitesCallback
) {
    /**
     * Returns at once; the callback runs later, in the scope's context.
     */
    fun sendInvites(scope: CoroutineScope) {
        scope.launch {
            val members = groupRemoteDataSource.fetchTeamMembers()
            if (members == null) {
                callback.onFail()
                return@launch
            }
            // The signed-in user is matched by e-mail against the stored API key's username; with
            // no key stored, no member that has an e-mail is dropped.
            val self = AppSettings.getInstance().apiKey?.username
            callback.onExtendedTeamInvitesList(members.filter { it.email != self }.toMutableList())
        }
    }

    interface TeamInvitesCallback {
        fun onExtendedTeamInvitesList(items: MutableList<TeamMemberItem>)
        fun onFail()
    }
}
