/*
 * Gives Moxy a new TeamSetupViewState on each getViewState call, which carries the team-setup
 * presenter's commands to its view.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.TeamSetupViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TeamSetupRequestPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView?> {
        return TeamSetupViewState()
    }
}
