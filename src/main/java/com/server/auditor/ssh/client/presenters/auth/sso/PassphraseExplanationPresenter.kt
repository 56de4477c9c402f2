/*
 * Presenter for a passphrase explanation screen in which each user action launches a coroutine in
 * presenterScope that sends one command to the Moxy view state. The constructor values are used
 * only for analytics and to forward them to the sign-up screen.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import com.server.auditor.ssh.client.contracts.auth.PassphraseView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class PassphraseExplanationPresenter(
    private val email: String,
    private val firebaseToken: String,
    private val authType: Int,
    private val requestCode: Int
) : MvpPresenter<PassphraseView>() {

    /**
     * Analytics tracker singleton, used here only to record that this screen was shown.
     */
    private val repository = AnalyticsTracker.getInstance()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            // The raw authType is converted with toAuthType before tracking, and tracking finishes
            // before initView because both run in order in one coroutine.
            repository.trackPassphraseExplanationScreen(repository.toAuthType(authType))
            viewState.initView()
        }
    }

    fun onPassphraseLearnMoreButtonClicked() {
        presenterScope.launch {
            viewState.openPassphraseExplanationLink()
        }
    }

    fun onContinueButtonClicked() {
        presenterScope.launch {
            // All four constructor values pass through to the sign-up screen unchanged.
            viewState.navigateToSignUpScreen(
                email,
                firebaseToken,
                authType,
                requestCode
            )
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }
}
