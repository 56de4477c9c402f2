/*
 * Lets Moxy pair CreateTeamTrialErrorPresenter with a new CreateTeamTrialErrorViewState, found
 * through the "$$ViewStateProvider" suffix on its name.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialErrorViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateTeamTrialErrorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CreateTeamTrialErrorViewState()
}
