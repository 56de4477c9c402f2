/*
 * Runs the two-factor step of sign-in: it keeps the code the user types, checks it, asks for
 * confirmation and then hands the email, encoded password, typed code and initial code to
 * LoginInteractor. The presenter is also the interactor's LoginView, so each login outcome comes
 * back through its overrides and becomes a view command. Every outcome callback except
 * saveCredentials first hides the progress dialog that startLoginProcess showed. The calls go in
 * this order: onTwoFactorCodeEntered stores twoFactorCode, onConfirmButtonClicked checks it, and
 * startLoginProcess copies it into the credentials for one attempt.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.LoginRequireTwoFactorCodeView
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor.AuthenticationCredentials
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor.LoginView
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.DialogUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The constructor values stay fixed for the presenter's lifetime, so each retry reuses the same
 * email, password bytes and nullable initialCode with whatever code was typed last.
 */
class LoginRequireTwoFactorCodePresenter(
        private val email: String,
        private val encodedPassword: ByteArray,
        private val initialCode: String?,
) : MvpPresenter<LoginRequireTwoFactorCodeView>(), LoginView {

    /**
     * Starts empty, so pressing confirm before any input shows the empty-code error.
     */
    private var twoFactorCode: String = ""

    /**
     * Declared before loginInteractor because Kotlin runs property initializers top to bottom; the
     * interactor receives this instance and would get null if the order were swapped.
     */
    private val localDataCounterRepository: LocalDataCounterRepository = LocalDataCounterRepository(
        Dispatchers.IO,
        App.getInstance().groupDBAdapter,
        App.getInstance().hostDBAdapter,
        App.getInstance().knownHostsDBAdapter,
        App.getInstance().pfRulesDBAdapter,
        App.getInstance().sshConfigDBAdapter,
        App.getInstance().identityDBAdapter,
        App.getInstance().sshKeyDBAdapter,
        App.getInstance().tagDBAdapter,
        App.getInstance().tagHostDBAdapter,
        App.getInstance().telnetConfigDBAdapter,
        App.getInstance().lastConnectionDBAdapter
    )

    /**
     * Passing this as the last argument makes the interactor report every result through the
     * LoginView overrides below.
     */
    private val loginInteractor: LoginInteractor = LoginInteractor(
        AuthRequestMapper(),
        CredentialsRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            ServiceLocator.INSTANCE.getGson()
        ),
        localDataCounterRepository,
        AuthPreferences(),
        EncryptionKeyCryptoRepository(),
        DeviceInfoRepository(
            MobileDeviceHelper(),
            AppSettings.getInstance().getKeyValueStorage()
        ),
        this
    )

    /**
     * "123456" gives true, while "" and "   " give false; the result only enables or disables the
     * confirm button.
     */
    private fun isCodeNotBlank(): Boolean {
        return twoFactorCode.isNotEmpty() && !twoFactorCode.isBlank()
    }

    /**
     * The progress dialog shown here stays up until one of the outcome callbacks hides it.
     */
    private fun startLoginProcess() {
        viewState.showProgressDialog()

        // Credentials are captured before launching so later code edits do not affect this attempt
        val credentials = AuthenticationCredentials(email, encodedPassword, twoFactorCode, initialCode)
        presenterScope.launch {
            loginInteractor.login(credentials)
        }
    }

    /**
     * Starts a legacy login with the credentials the interactor supplies; the progress dialog is
     * left open for whichever callback comes next.
     */
    override fun saveCredentials(credentials: AuthenticationCredentials) {
        presenterScope.launch {
            loginInteractor.loginLegacy(credentials)
        }
    }

    /**
     * The given details are not shown; the user always sees the generic network error.
     */
    override fun showLocalizedError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    /**
     * The error model's toString() text is what the user reads.
     */
    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(error.toString())
        }
    }

    /**
     * statusCode may be null and is passed through unchanged to the blocked-sign-in dialog.
     */
    override fun showHttpError(statusCode: Int?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSignInIsBlockedDialog(statusCode)
        }
    }

    /**
     * The false flag marks a personal login; onTeamLoginSuccess builds the same model with true.
     */
    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            val model = Login2faAuthResponseModel(authResponseModel, false)
            viewState.hideProgressDialog()
            viewState.finishLoginRequireTwoFactorCodeFlow(model)
        }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(message)
        }
    }

    override fun onTeamLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            val model = Login2faAuthResponseModel(authResponseModel, true)
            viewState.hideProgressDialog()
            viewState.finishLoginRequireTwoFactorCodeFlow(model)
        }
    }

    /**
     * This failure, onServerKeyInvalid and onLoginFailed all lead to the same unexpected-error
     * view.
     */
    override fun onSrpInitFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun showInfoMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(message)
        }
    }

    /**
     * When isAuthyCode is true the server's authyError text is shown; otherwise the generic
     * OTP-token error is shown.
     */
    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            if (error.isAuthyCode) {
                viewState.showErrorMessage(error.authyError)
            } else viewState.showOtpTokenError()
        }
    }

    override fun showError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(details)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    /**
     * Only an empty code is rejected here; a whitespace-only code passes this check and reaches
     * the confirm dialog.
     */
    fun onConfirmButtonClicked() {
        presenterScope.launch {
            if (twoFactorCode.isEmpty()) {
                viewState.showEmptyTwoFactorCodeError()
            } else {
                DialogUtils.showConfirmDialog { isAccess ->
                    if (!isAccess) {
                        // A negative answer from the confirm dialog ends the attempt with the
                        // network error, and no login starts.
                        viewState.showNetworkError()
                    } else {
                        startLoginProcess()
                    }
                }
            }
        }
    }

    /**
     * Runs on each text change, so the stored code and the button state always match the latest
     * input.
     */
    fun onTwoFactorCodeEntered(code: String) {
        presenterScope.launch {
            twoFactorCode = code
            viewState.updateConfirmButtonEnabling(isCodeNotBlank())
        }
    }

    /**
     * Moxy calls this once for the first attached view, so initView does not run again after the
     * view is re-created.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
        }
    }

    companion object
}
