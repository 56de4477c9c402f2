/*
 * Gets the team invitation link through the service and passes each result kind, with its payload,
 * to its own CopyLinkListener method. copyLink suspends, so the listener is called in whatever
 * coroutine context the caller used.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.repositories.team.InvitationLinkService
import com.server.auditor.ssh.client.repositories.team.InvitationLinkService.InvitationLinkResult

/** Obtains the team invitation link for the screen to copy, and reports how that went. */
class CopyLinkUseCase(
    private val invitationLinkService: InvitationLinkService,
    private val listener: CopyLinkListener
) {
    suspend fun copyLink() {
        when (val result = invitationLinkService.obtainInvitationLink()) {
            is InvitationLinkResult.Success -> listener.onObtainTeamInvitationLinkSuccess(result.url)
            is InvitationLinkResult.Failed -> listener.onObtainTeamInvitationLinkFailed(result.message)
            is InvitationLinkResult.Throttled -> listener.onObtainTeamInvitationLinkThrottled(result.seconds)
            InvitationLinkResult.NetworkError -> listener.onObtainTeamInvitationLinkNetworkError()
            InvitationLinkResult.UnknownError -> listener.onObtainTeamInvitationLinkUnknownError()
        }
    }

    interface CopyLinkListener {
        fun onObtainTeamInvitationLinkSuccess(url: String)
        fun onObtainTeamInvitationLinkFailed(errorMessage: String)
        /**
         * Receives the seconds value carried by the Throttled result.
         */
        fun onObtainTeamInvitationLinkThrottled(throttledMessageId: Int)
        fun onObtainTeamInvitationLinkNetworkError()
        fun onObtainTeamInvitationLinkUnknownError()
    }
}
