/*
 * Gives Moxy a new SingleSignOnSignUpViewState on each getViewState call, as the view state behind
 * SingleSignOnSignUpPresenter.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SingleSignOnSignUpPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SingleSignOnSignUpViewState()
}
