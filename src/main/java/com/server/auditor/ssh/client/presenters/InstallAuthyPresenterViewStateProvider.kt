/*
 * Gives Moxy the view state for the install-Authy presenter, building a new InstallAuthyViewState
 * on every call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.InstallAuthyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `InstallAuthyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = InstallAuthyViewState()
}
