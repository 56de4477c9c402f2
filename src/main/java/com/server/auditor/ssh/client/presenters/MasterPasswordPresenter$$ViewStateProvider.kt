/*
 * Moxy looks this class up from the presenter's name with the "$$ViewStateProvider" suffix, and
 * every call hands back a new LoginViewState.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.LoginViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Supplies LoginViewState as the view state for MasterPasswordPresenter. */
class `MasterPasswordPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return LoginViewState()
    }
}
