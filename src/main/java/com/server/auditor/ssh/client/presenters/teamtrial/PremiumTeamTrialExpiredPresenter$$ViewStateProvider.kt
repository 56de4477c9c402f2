/*
 * Supplies Moxy with a fresh TeamMembersViewState as the view state of the expired premium team
 * trial presenter.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.auth.TeamMembersViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PremiumTeamTrialExpiredPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TeamMembersViewState()
}
