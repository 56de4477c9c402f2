package com.server.auditor.ssh.client.interactors.team

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.repositories.sharing.SharingKeyValueSource
import com.server.auditor.ssh.client.repositories.team.InvitationLinkRepository

/**
 * Tells what follows sharing for the signed-in account: nothing when signed out, invitations by
 * seat on a paid team, the invitation link on a team trial.
 */
class GroupSharingUseCase(
    private val sharingKeyValueSource: SharingKeyValueSource,
    private val invitationLinkRepository: InvitationLinkRepository,
    private val listener: InvitationLinkListener
) {
    suspend fun checkLoginState() {
        when {
            !AppSettings.getInstance().isLoggedIn -> listener.onIsNotLoggedIn()
            sharingKeyValueSource.getPlanType() == SharingKeyValueSource.PLAN_TEAM ->
                listener.onPaidTeamType(invitationLinkRepository.getSeatsCount())
            else -> listener.onTeamTrialType()
        }
    }

    suspend fun processSharing() = checkLoginState()

    interface InvitationLinkListener {
        fun onIsNotLoggedIn()
        fun onPaidTeamType(seatsCount: Int)
        fun onTeamTrialType()
    }
}
