/*
 * Acts as a Boolean callback for a login check: true starts LoginPresenter's login process, false
 * shows a network error.
 */
package com.server.auditor.ssh.client.presenters.auth

internal class LoginCheckResultHandler(private val presenter: LoginPresenter) :
    (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            LoginPresenter.startLoginProcessOf(presenter)
        } else {
            presenter.viewState.showNetworkError()
        }
    }
}
