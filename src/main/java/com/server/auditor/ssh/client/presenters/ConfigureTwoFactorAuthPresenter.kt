/*
 * Presenter for a two-factor configuration screen; it holds the action string given at
 * construction. Each handler launches a coroutine in presenterScope and then forwards to the view.
 * On the first attach it loads the AnalyticsTracker instance before initializing the view.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.SecondaryCodeView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ConfigureTwoFactorAuthPresenter(private val action: String) : MvpPresenter<SecondaryCodeView>() {

    private val preferenceStore = AnalyticsTracker.getInstance()

    override fun onFirstViewAttach() {
        presenterScope.launch {
            preferenceStore.load()
            viewState.initView()
        }
    }

    fun onConfigureButtonClicked() {
        // Passes the constructor's action string unchanged to the view as the secondary error.
        presenterScope.launch {
            viewState.showSecondaryError(action)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    /**
     * Logging out has the same result as going back: the view only navigates up.
     */
    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

}
