/*
 * Gives Moxy, which finds this class by the presenter's name plus "$$ViewStateProvider", a fresh
 * LoginRequireTwoFactorCodeViewState on every getViewState call.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.LoginRequireTwoFactorCodeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Supplies LoginRequireTwoFactorCodeViewState as the view state for
 * LoginRequireTwoFactorCodePresenter.
 */
class `LoginRequireTwoFactorCodePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return LoginRequireTwoFactorCodeViewState()
    }
}
