package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.ChangePasswordViewState2
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name followed by "$$ViewStateProvider".
class `ChangePasswordRequireTwoFactorCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ChangePasswordViewState2()
}
