/*
 * Gives Moxy a new PassphraseViewState on each getViewState call, as the view state behind
 * PassphraseExplanationPresenter.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import com.server.auditor.ssh.client.contracts.auth.PassphraseViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PassphraseExplanationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PassphraseViewState()
}
