/*
 * Moxy reaches this class through the presenter's name plus "$$ViewStateProvider", and each
 * getViewState call builds a new view state object.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignInViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/** Supplies SingleSignOnSignInViewState as the view state for SingleSignOnSignInPresenter. */
class `SingleSignOnSignInPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SingleSignOnSignInViewState()
}
