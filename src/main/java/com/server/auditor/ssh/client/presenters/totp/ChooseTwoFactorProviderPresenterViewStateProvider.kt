/*
 * Gives Moxy a SecureCodeViewState for ChooseTwoFactorProviderPresenter, so commands sent to the
 * view are kept and replayed when a view reattaches.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.auth.SecureCodeViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ChooseTwoFactorProviderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SecureCodeViewState()
}
