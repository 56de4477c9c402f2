package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.TwoFactorViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name followed by "$$ViewStateProvider".
class `RequireTwoFactorAuthPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TwoFactorViewState()
}
