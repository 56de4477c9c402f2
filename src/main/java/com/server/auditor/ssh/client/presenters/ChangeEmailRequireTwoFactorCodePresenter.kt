/*
 * Runs a dialog that collects a two-factor code and submits an email change with it. Typed text
 * reaches onTwoFactorCodeEntered, which stores the code and toggles the confirm button. A confirm
 * click shows progress and passes the email, encoded password and stored code to the interactor.
 * The interactor answers through this presenter's callbacks, and the error, failure and success
 * callbacks each hide the progress dialog first.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.ChangeEmailInteractor
import com.server.auditor.ssh.client.app.network.api.ApiClientFactory
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.auth.DialogView
import com.server.auditor.ssh.client.interactors.auth.EmailApiService
import com.server.auditor.ssh.client.repositories.account.EmailRepository

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class ChangeEmailRequireTwoFactorCodePresenter(
    private val email: String,
    private val encodedPassword: ByteArray
) : MvpPresenter<DialogView>(), ChangeEmailInteractor.ChangeEmailCallback {
    /**
     * This presenter is passed as the callback, so the interactor's results arrive in the
     * overrides below.
     */
    private val interactor = ChangeEmailInteractor(
        ServiceLocator.INSTANCE.getKeyCacheHolder(),
        EmailApiService(ApiClientFactory(), AuthPreferences()),
        EmailRepository(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()),
        AppSettings.getInstance(),
        AppSettings.getInstance().keyValueStorage,
        this)

    /**
     * Starts empty and is only replaced by onTwoFactorCodeEntered; onConfirmButtonClicked sends
     * whatever is stored without checking it.
     */
    private var code = ""

    /**
     * Returns false for both "" and whitespace-only text such as "  ", so the confirm button stays
     * disabled for those.
     */
    private fun isCodeValid() = code.isNotEmpty() && !code.isBlank()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
        }
    }

    /**
     * If both messages are empty, the progress dialog is hidden and no message is shown.
     */
    override fun showError(emailErrorMessage: String, passwordErrorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // The email error takes precedence over the password error
            when {
                emailErrorMessage.isNotEmpty() -> viewState.showErrorMessage(emailErrorMessage)
                passwordErrorMessage.isNotEmpty() -> viewState.showErrorMessage(passwordErrorMessage)
            }
        }
    }

    override fun onCurrentEmail(email: String) {
    }

    override fun onFailure(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(errorMessage)
        }
    }

    override fun onSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.finishWithSuccess()
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            interactor.requestSecurityToken(email, encodedPassword, code)
        }
    }

    fun onTwoFactorCodeEntered(code: String) {
        presenterScope.launch {
            // The qualified this is needed because the parameter named code shadows the property.
            this@ChangeEmailRequireTwoFactorCodePresenter.code = code
            viewState.updateConfirmButtonEnabling(isCodeValid())
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }
}
