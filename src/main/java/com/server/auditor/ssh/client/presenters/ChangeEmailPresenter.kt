/*
 * Runs a change-email screen. When the view first attaches, the presenter asks the interactor for
 * the current email, and the interactor answers through the callback methods. Each callback moves
 * onto presenterScope before it touches the view. Email and password are shared state: the input
 * handlers set them, and the confirm button sends them to request a security token. The password
 * bytes are zeroed when they are replaced, on back navigation, and after a failure hands the
 * credentials back to the view.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.interactor.ChangeEmailInteractor
import com.server.auditor.ssh.client.app.network.api.ApiClientFactory
import com.server.auditor.ssh.client.auth.CodeView
import com.server.auditor.ssh.client.interactors.auth.EmailApiService
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.repositories.account.EmailRepository
import java.util.Arrays
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ChangeEmailPresenter : MvpPresenter<CodeView>(), ChangeEmailInteractor.ChangeEmailCallback {

    private var email: String = ""
    /**
     * Starts as an empty array so zeroPassword has something to fill before any input arrives;
     * onPasswordEntered later swaps in the caller's own array.
     */
    private var password = ByteArray(0)
    private val syncStatusChecker = LocalSettingsRepository(AppSettings.getInstance())
    private val changeEmailInteractor: ChangeEmailInteractor

    init {
        val accountKeys = ServiceLocator.INSTANCE.getKeyCacheHolder()
        val apiClientFactory = ApiClientFactory()
        val authPreferences = AuthPreferences()
        val emailApiService = EmailApiService(apiClientFactory, authPreferences)
        val apiClient = ServiceLocator.INSTANCE.getApiKeyHolder()
        val backgroundExecutor = ServiceLocator.INSTANCE.getBackgroundExecutor()
        val emailRepository = EmailRepository(apiClient, backgroundExecutor)
        val appSettings = AppSettings.getInstance()
        val keyValueStorage = AppSettings.getInstance().keyValueStorage

        // Passing this makes the presenter the receiver of every result the interactor reports.
        changeEmailInteractor = ChangeEmailInteractor(accountKeys, emailApiService,
                emailRepository, appSettings, keyValueStorage, this)
    }

    // Wipes the password bytes held in memory.
    private fun zeroPassword() {
        Arrays.fill(password, 0.toByte())
    }

    private fun updateView() {
        viewState.initView()
        viewState.showPhone(email)

        // The initial state is shown only when sync is enabled; otherwise the view keeps what
        // initView set up.
        if (syncStatusChecker.isSyncEnabled) {
            viewState.showInitialState()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            changeEmailInteractor.requestCurrentEmailForChange()
        }
    }

    override fun onCurrentEmail(email: String) {
        presenterScope.launch {
            this@ChangeEmailPresenter.email = email
            updateView()
        }
    }

    override fun onFailure(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // The String is built from the bytes before they are wiped, so the view can refill the
            // form; after zeroPassword the array holds only zeros.
            viewState.showCredentials(email, String(password))
            zeroPassword()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            zeroPassword()
            viewState.navigateUp()
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            changeEmailInteractor.requestSecurityToken(email, password)
        }
    }

    fun onEmailEntered(newEmail: String) {
        presenterScope.launch {
            email = newEmail
        }
    }

    fun onPasswordEntered(passwordHexBytes: ByteArray) {
        presenterScope.launch {
            // The old array is wiped before its reference is dropped, so its bytes do not linger
            // in memory.
            zeroPassword()
            password = passwordHexBytes
        }
    }

    override fun showError(emailErrorMessage: String, passwordErrorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()

            // The email error takes priority, and the password error is shown only when the email
            // message is empty; if both are empty, only the progress dialog is hidden.
            if (emailErrorMessage.isNotEmpty()) {
                viewState.showMessage(emailErrorMessage)
            } else if (passwordErrorMessage.isNotEmpty()) {
                viewState.showCodeError(passwordErrorMessage)
            }
        }
    }

    override fun onSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.finishWithSuccess()
        }
    }

    companion object
}
