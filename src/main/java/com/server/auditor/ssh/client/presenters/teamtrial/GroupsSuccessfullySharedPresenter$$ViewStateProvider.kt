/*
 * Supplies Moxy with the view state for the shared groups presenter; each call to getViewState
 * builds a new GroupsSuccessfullySharedViewState.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.team.invite.GroupsSuccessfullySharedViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `GroupsSuccessfullySharedPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return GroupsSuccessfullySharedViewState()
    }
}
