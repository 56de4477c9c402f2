package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.auth.AuthFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds the provider by the presenter's class name followed by "$$ViewStateProvider".
class `EnableTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        // A new view state on each call; it holds view commands and replays them to views that
        // reattach.
        return AuthFlowViewState()
    }
}
