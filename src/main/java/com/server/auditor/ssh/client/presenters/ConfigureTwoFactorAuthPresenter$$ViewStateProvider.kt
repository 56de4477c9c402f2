/*
 * Supplies the Moxy framework with a TwoFactorViewState2 instance to use as this presenter's view
 * state.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.TwoFactorViewState2
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `ConfigureTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TwoFactorViewState2()
}
