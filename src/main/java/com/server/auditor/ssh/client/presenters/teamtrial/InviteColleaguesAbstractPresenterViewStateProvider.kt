package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.invitation.TeamInvitationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by the presenter's class name plus "$$ViewStateProvider".
class `InviteColleaguesAbstractPresenter$$ViewStateProvider`: ViewStateProvider() {
    /**
     * Builds a new TeamInvitationViewState on every call; Moxy uses it as viewState.
     */
    override fun getViewState(): MvpViewState<out MvpView> {
        return TeamInvitationViewState()
    }
}
