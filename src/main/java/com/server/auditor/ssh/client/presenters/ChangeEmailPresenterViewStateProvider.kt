/*
 * Supplies a ChangeEmailViewState as the view state behind ChangeEmailPresenter.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.ChangeEmailViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChangeEmailPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Each call returns a new instance.
     */
    override fun getViewState(): MvpViewState<out MvpView> = ChangeEmailViewState()
}
