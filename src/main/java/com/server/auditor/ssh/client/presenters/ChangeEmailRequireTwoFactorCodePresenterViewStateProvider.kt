package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.DialogViewState

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy locates this provider by the presenter's class name followed by "$$ViewStateProvider"
class `ChangeEmailRequireTwoFactorCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new DialogViewState, so presenters never share recorded commands.
     */
    override fun getViewState(): MvpViewState<out MvpView> = DialogViewState()
}
