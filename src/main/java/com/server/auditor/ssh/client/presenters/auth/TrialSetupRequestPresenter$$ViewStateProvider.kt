/*
 * Gives Moxy a new TrialSetupViewState on each getViewState call, which carries the trial-setup
 * presenter's commands to its view.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.TrialSetupViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `TrialSetupRequestPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return TrialSetupViewState()
    }
}
