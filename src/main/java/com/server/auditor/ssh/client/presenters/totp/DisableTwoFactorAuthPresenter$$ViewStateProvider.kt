package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.auth.FlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider"
class `DisableTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call builds a new FlowViewState, which serves as this presenter's view state.
     */
    override fun getViewState(): MvpViewState<out MvpView> = FlowViewState()
}
