/*
 * Supplies Moxy with the view state for the invite colleagues presenter; each call to getViewState
 * builds a new CreateTeamTrialInviteColleaguesViewState.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialInviteColleaguesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `CreateTeamTrialInviteColleaguesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CreateTeamTrialInviteColleaguesViewState()
}
