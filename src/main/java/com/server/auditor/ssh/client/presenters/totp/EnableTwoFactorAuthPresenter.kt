/*
 * Drives a screen where the user types a code to turn on two-factor authentication with the token
 * given at construction. Typed text is kept in enteredCode and decides whether the confirm button
 * is enabled. A confirm click shows a progress dialog and passes the code and token to the
 * interactor. The interactor answers through the Callback methods implemented here, each of which
 * hides the dialog and then shows success or one error. Every view call runs in a presenterScope
 * coroutine.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.TwoFactorAuthEnableInteractor
import com.server.auditor.ssh.client.auth.AuthFlowView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class EnableTwoFactorAuthPresenter(private val authToken: String) :
    MvpPresenter<AuthFlowView>(),
    TwoFactorAuthEnableInteractor.Callback {

    private val interactor: TwoFactorAuthEnableInteractor
    private var enteredCode: String = String()
    private val helper = AnalyticsTracker.getInstance()

    companion object {}

    init {
        // Passing this as the callback routes every interactor result back to the overrides below.
        interactor = TwoFactorAuthEnableInteractor(
            twoFactorAuthRepository = ServiceLocator.INSTANCE.profileRepository,
            insensitiveKeyValueRepository = AppSettings.getInstance().insensitiveKeyValueRepository,
            callback = this
        )
    }

    /**
     * Runs once when the first view attaches, so the view is tracked and initialised once rather
     * than on each reattach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            helper.trackView()
            viewState.initView()
        }
    }

    override fun onTimeout() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onForbidden() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showExpiredTokenError()
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showAuthyTokenError(message)
        }
    }

    /**
     * The wait time from the interactor goes to the view unchanged.
     */
    override fun onRetryAfter(seconds: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(seconds)
        }
    }

    override fun showCodeRequest() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSomethingWentWrongError()
        }
    }

    /**
     * Only the latest text is kept, and each change re-evaluates the button state.
     */
    fun onTwoFactorCodeEntered(code: String) {
        presenterScope.launch {
            enteredCode = code
            viewState.updateConfirmButtonEnabling(isCodeNotBlank())
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            // Sends whatever enteredCode holds at the moment of the click.
            interactor.enableTwoFactorAuth(enteredCode, authToken)
        }
    }

    override fun onTwoFactorEnabled() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.finishFlowWithSuccess()
        }
    }

    fun onRestartFlowButtonClicked() {
        presenterScope.launch {
            viewState.restartFlow()
        }
    }

    /**
     * Whitespace-only input such as "   " gives false, while " 123" gives true.
     */
    private fun isCodeNotBlank() = enteredCode.isNotEmpty() && !enteredCode.isBlank()

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }
}
