/*
 * Supplies Moxy with a fresh TeamTrialExpiresViewState, which holds the commands for the expiring
 * team trial's invite screen presenter.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TeamTrialExpiresInviteColleaguesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamTrialExpiresViewState()
}
