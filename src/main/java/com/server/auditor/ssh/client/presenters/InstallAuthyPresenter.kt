/*
 * Presenter for the install-Authy screen: on first attach it records an analytics view event and
 * then initializes the view, and it turns approve, instructions-link and back presses into view
 * navigation commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.auth.InstallAuthyView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class InstallAuthyPresenter(private val token: String)
    : MvpPresenter<InstallAuthyView>() {

    private val repository = AnalyticsTracker.getInstance()

    override fun onFirstViewAttach() {
        presenterScope.launch {
            repository.trackEnableTwoFactorAuthenticationViewed()
            viewState.initView()
        }
    }

    fun onApproveButtonClicked() {
        presenterScope.launch {
            // The constructor token is never read here; it is handed to the next screen unchanged.
            viewState.navigateNext(token)
        }
    }

    fun onInstructionsLinkClicked() {
        presenterScope.launch {
            viewState.openInstructions()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateBack()
        }
    }

}
