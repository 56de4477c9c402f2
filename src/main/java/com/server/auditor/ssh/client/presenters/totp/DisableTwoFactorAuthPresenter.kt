/*
 * Runs a screen that turns off two-factor authentication using the token given at construction and
 * a code the user types. Typed input is stored and decides whether the confirm button is enabled.
 * Confirming shows a progress dialog and passes code and token to the interactor, which answers
 * through the Callback overrides below. Every callback hides the progress dialog before showing
 * success or an error, and all view calls run in presenterScope coroutines.
 */
package com.server.auditor.ssh.client.presenters.totp

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.TwoFactorAuthDisableInteractor
import com.server.auditor.ssh.client.auth.TokenFlowView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DisableTwoFactorAuthPresenter(
    private val token: String,
) : MvpPresenter<TokenFlowView>(),
    TwoFactorAuthDisableInteractor.Callback {
    private val interactor: TwoFactorAuthDisableInteractor
    private var code: String = ""

    /**
     * Whitespace-only input such as "  " fails isNotBlank, so the confirm button stays disabled.
     */
    private val isCodeValid: Boolean
        get() = code.isNotEmpty() && code.isNotBlank()

    init {
        // Passing this as the callback routes the interactor's results to the override methods of
        // this class.
        interactor = TwoFactorAuthDisableInteractor(
            ServiceLocator.INSTANCE.getProfileRepository(),
            AppSettings.getInstance().getInsensitiveKeyValueRepository(),
            this
        )
    }

    override fun onTwoFactorDisabled() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.finishFlowWithSuccess()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
        }
    }

    fun onTwoFactorCodeEntered(code: String) {
        presenterScope.launch {
            // Inside launch, the plain this is the coroutine scope and code is the parameter, so
            // the qualified this is needed to set the field.
            this@DisableTwoFactorAuthPresenter.code = code
            viewState.updateConfirmButtonEnabling(isCodeValid)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            // Sends the code saved by the latest onTwoFactorCodeEntered call, and the dialog stays
            // up until a callback hides it.
            interactor.disableTwoFactorAuth(code, token)
        }
    }

    fun onRestartFlowButtonClicked() {
        presenterScope.launch { viewState.restartFlow() }
    }

    override fun onTimeout() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onUnknownError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    /**
     * A forbidden reply is shown to the user as an expired token.
     */
    override fun onForbidden() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showExpiredTokenError()
        }
    }

    override fun showCodeRequest() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSomethingWentWrongError()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showAuthyTokenError(message)
        }
    }

    /**
     * The time value goes unchanged to the throttling message.
     */
    override fun onRetryAfter(time: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(time)
        }
    }

    companion object
}
