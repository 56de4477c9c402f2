/*
 * Lets Moxy pair ManyGroupsSharedInvitationsPresenter with a new InvitationsViewState, found
 * through the "$$ViewStateProvider" suffix on the presenter's name.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.team.invite.InvitationsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ManyGroupsSharedInvitationsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return InvitationsViewState()
    }
}
