/*
 * Runs the passphrase step of a single sign-on sign-in for a known email and token. The view
 * reports typed text and button presses, and the presenter keeps the passphrase as bytes and hands
 * it to LoginInteractor. The presenter also implements the login, reset-password and key-upload
 * callback interfaces, so every outcome comes back here and is turned into view updates inside
 * presenterScope. A successful login goes either to team setup or straight to finishSignIn, which
 * stores account data and passes the passphrase to KeyUploadInteractor; its onKeyStorageReady
 * callback ends the flow with result 1. The passphrase bytes are shared state: they are zeroed on
 * back, replaced on each edit and handed off once in finishSignIn.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import android.text.Editable
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignInView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor
import com.server.auditor.ssh.client.onboarding.device.SyncHelper
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor
import com.server.auditor.ssh.client.onboarding.session.SessionHelper
import com.server.auditor.ssh.client.repositories.auth.ApiTokenRepository
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.DialogUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * email feeds the reset dialog, the analytics login data and the key save. authType is run through
 * loginPreferences.mapAuthType both at first attach and at finish, and isRegistration only sets
 * the hint visibility.
 */
class SingleSignOnSignInPresenter(

    private val email: String,
    private val firebaseToken: String,
    private val authType: Int,
    private val isRegistration: Boolean
) : MvpPresenter<SingleSignOnSignInView>(), ResetPasswordInteractor.ResetPasswordListener, LoginInteractor.LoginView,
    KeyUploadInteractor.RegistrationCallback {

    companion object

    /**
     * Holds the AnalyticsTracker singleton, which receives the mapped auth type and, after login,
     * the email and plan.
     */
    private val loginPreferences = AnalyticsTracker.getInstance()
    private val resetPasswordInteractor: ResetPasswordInteractor
    private val localDataRepository: LocalDataCounterRepository
    private val loginInteractor: LoginInteractor
    private val teamSetupInteractor: KeyUploadInteractor
    private val sessionHelper: SessionHelper
    private val syncHelper: SyncHelper

    /**
     * UTF-8 bytes of the hex form of the typed passphrase, empty until the first edit. It is wiped
     * with fill rather than just dropped, so the old contents do not stay in memory.
     */
    private var passphraseBytes: ByteArray = byteArrayOf()

    /**
     * Every collaborator is built by hand from the ServiceLocator, App and AppSettings singletons,
     * so those must be ready before this presenter is constructed.
     */
    init {
        val apiKeyHolder = ServiceLocator.INSTANCE.getApiKeyHolder()
        val backgroundExecutor = ServiceLocator.INSTANCE.getBackgroundExecutor()
        val resetPasswordRepository = ApiTokenRepository(apiKeyHolder, backgroundExecutor)
        resetPasswordInteractor = ResetPasswordInteractor(resetPasswordRepository, this)

        val bgDispatcher = Dispatchers.IO

        val groupDBAdapter = App.getInstance().groupDBAdapter
        val hostDBAdapter = App.getInstance().hostDBAdapter
        val knownHostsDBAdapter = App.getInstance().knownHostsDBAdapter
        val pfRulesDBAdapter = App.getInstance().pfRulesDBAdapter
        val sshConfigDBAdapter = App.getInstance().sshConfigDBAdapter
        val identityDBAdapter = App.getInstance().identityDBAdapter
        val sshKeyDBAdapter = App.getInstance().sshKeyDBAdapter
        val tagDBAdapter = App.getInstance().tagDBAdapter
        val tagHostDBAdapter = App.getInstance().tagHostDBAdapter
        val telnetConfigDBAdapter = App.getInstance().telnetConfigDBAdapter
        val lastConnectionDBAdapter = App.getInstance().lastConnectionDBAdapter

        // The counter repository reads the local tables on the IO dispatcher and is used only
        // through LoginInteractor.
        localDataRepository = LocalDataCounterRepository(
            bgDispatcher,
            groupDBAdapter,
            hostDBAdapter,
            knownHostsDBAdapter,
            pfRulesDBAdapter,
            sshConfigDBAdapter,
            identityDBAdapter,
            sshKeyDBAdapter,
            tagDBAdapter,
            tagHostDBAdapter,
            telnetConfigDBAdapter,
            lastConnectionDBAdapter
        )

        val authRequestMapper = AuthRequestMapper()
        val gson = ServiceLocator.INSTANCE.getGson()

        val credentialsRepository =
            CredentialsRepository(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor(), gson)

        val authPreferences = AuthPreferences()
        val encryptionKeyCryptoRepository = EncryptionKeyCryptoRepository()
        val deviceHelper = MobileDeviceHelper()
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        val deviceInfoRepository = DeviceInfoRepository(deviceHelper, keyValueStorage)

        // Passing this makes the presenter the LoginView that receives the login outcomes handled
        // further down.
        loginInteractor = LoginInteractor(
            authRequestMapper, credentialsRepository,
            localDataRepository, authPreferences, encryptionKeyCryptoRepository,
            deviceInfoRepository, this
        )

        // Its callbacks are onKeyStorageReady and onError, which are reached only after
        // finishSignIn calls saveApiKey.
        teamSetupInteractor = KeyUploadInteractor(keyValueStorage, this)

        sessionHelper = SessionHelper(SessionManager.getInstance())
        syncHelper = SyncHelper(App.getInstance().syncServiceHelper)
    }

    fun onBackPressed() {
        presenterScope.launch {
            // Zeroing happens before leaving the screen, so the passphrase does not outlive it in
            // this buffer.
            clearPassphraseBytes()
            viewState.navigateUp()
        }
    }

    fun onForgotPassphraseButtonClicked() {
        presenterScope.launch {
            viewState.showResetPasswordDialog(email)
        }
    }

    fun onContinueButtonClicked() {
        presenterScope.launch {
            // The sign-in starts only when the connectivity check reports a connection; otherwise
            // only the network error is shown.
            DialogUtils.checkLoginConditions { isConnected ->
                if (isConnected) {
                    startSignInProcess()
                } else {
                    viewState.showNetworkError()
                }
            }
        }
    }

    fun onPassphraseEntered(passphraseEditable: Editable?) {
        presenterScope.launch {
            // A null editable leaves the previous bytes and the button state untouched.
            passphraseEditable ?: return@launch
            // The old buffer is wiped before its reference is replaced. For example, typing "ab"
            // gives UTF-8 bytes 0x61 0x62, whose hex text is "6162", so four bytes are stored.
            clearPassphraseBytes()
            passphraseBytes = convertPassphrase(passphraseEditable)
            viewState.updateContinueButtonEnabling(hasPassphrase())
        }
    }

    fun onTeamSetupRequestFinished(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            finishSignIn(authResponseModel)
        }
    }

    /**
     * A team login that carries personal data goes to the team setup screen first; that screen
     * later returns through onTeamSetupRequestFinished to finishSignIn.
     */
    fun onLoginRequireTwoFactorCodeSuccess(login2faAuthResponseModel: Login2faAuthResponseModel) {
        presenterScope.launch {
            when {
                login2faAuthResponseModel.isLoggedInToTeamWithPersonalData -> {
                    viewState.navigateToTeamSetupRequest(login2faAuthResponseModel.authResponseModel)
                }
                else -> finishSignIn(login2faAuthResponseModel.authResponseModel)
            }
        }
    }

    /**
     * The progress dialog opened here is closed by whichever reset-password callback fires.
     */
    fun onResetPasswordSubmitted(email: String) {
        presenterScope.launch {
            viewState.showProgressDialog()
            resetPasswordInteractor.resetPassword(email)
        }
    }

    override fun onResetPasswordError(e: Exception) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    /**
     * Goes through showErrorMessage, which also hides the progress dialog and re-enables the
     * inputs.
     */
    override fun onResetPasswordFailed(error: String) {
        presenterScope.launch {
            showErrorMessage(error)
        }
    }

    override fun onResetPasswordNetworkError(e: Exception) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun onResetPasswordSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showPasswordResetInstructionMessage()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            // The two-factor screen gets an empty first argument and the stored bytes decoded back
            // into a String, which is the hex form, not the typed text.
            viewState.showTwoFactorVerifyCodeScreen("", String(passphraseBytes), firebaseToken)
        }
    }

    override fun showError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showPassphraseError(details)
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun showLocalizedError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // The details are ignored, and this case is shown as a network error.
            viewState.showNetworkError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch {
            showErrorMessage(message)
        }
    }

    override fun showHttpError(code: Int?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSignInIsBlockedDialog(code)
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            // The snackbar shows the error model's toString text.
            showErrorMessage(error.toString())
        }
    }

    /**
     * Info messages share the error snackbar path, so they also close the progress dialog.
     */
    override fun showInfoMessage(message: String) {
        presenterScope.launch {
            showErrorMessage(message)
        }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun onSrpInitFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    /**
     * Credentials handed back by the interactor are retried through loginLegacy.
     */
    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch {
            loginInteractor.loginLegacy(credentials)
        }
    }

    /**
     * Last step of a successful sign-in: sync is activated with false, open sessions are
     * disconnected and the signed-in flag is set before the flow finishes with result 1.
     */
    override fun onKeyStorageReady() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            syncHelper.activate(false)
            sessionHelper.disconnectAll()
            AppSettings.getInstance().setSignedIn(true)
            viewState.finishFlowWithResult(1)
        }
    }

    /**
     * Unlike the login error paths, this one does not re-enable the inputs.
     */
    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showKeyGenerationError(message)
        }
    }

    /**
     * Continue is disabled here because the flow goes on in team setup and comes back through
     * onTeamSetupRequestFinished.
     */
    override fun onTeamLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateContinueButtonEnabling(false)
            viewState.navigateToTeamSetupRequest(authResponseModel)
        }
    }

    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            finishSignIn(authResponseModel)
        }
    }

    /**
     * Runs once, when the first view attaches, so the analytics auth type is set before any
     * sign-in attempt.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        presenterScope.launch {
            loginPreferences.authType = loginPreferences.mapAuthType(authType)
            viewState.showInfo()
            viewState.initView()
            viewState.updateHintVisibility(isRegistration)
        }
    }

    /**
     * The inputs are disabled first, so no edit can replace passphraseBytes while the request
     * runs. The credentials hold the same array by reference, not a copy.
     */
    private fun startSignInProcess() {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        viewState.updateContinueButtonEnabling(false)

        val credentials = LoginInteractor.AuthenticationCredentials("", passphraseBytes, null, firebaseToken)

        presenterScope.launch {
            loginInteractor.login(credentials)
        }
    }

    private fun hasPassphrase() = !isPassphraseEmpty()

    private fun clearPassphraseBytes() = passphraseBytes.fill(0)

    // Turns the passphrase into the UTF-8 bytes of its hex form, wiping every intermediate buffer.
    private fun convertPassphrase(passphraseEditable: Editable): ByteArray {
        // Copying into a CharArray avoids creating a String, which cannot be wiped afterwards.
        val passphrase = CharArray(passphraseEditable.length)
        passphraseEditable.getChars(0, passphraseEditable.length, passphrase, 0)
        var passwordBytes = CryptoUtils.toUtf8Bytes(passphrase)
        passphrase.fill(0.toChar())
        val keyChars = CryptoUtils.bytesToHexChars(passwordBytes)
        passwordBytes.fill(0)
        passwordBytes = CryptoUtils.toUtf8Bytes(keyChars)
        keyChars.fill(0.toChar())
        return passwordBytes
    }

    private fun isPassphraseEmpty(): Boolean {
        return passphraseBytes.isEmpty()
    }

    /**
     * The progress dialog shown here stays up until onKeyStorageReady or onError hides it.
     */
    private fun finishSignIn(authResponseModel: AuthResponseModel) {
        viewState.showProgressDialog()
        TermiusApplication.setLoginInProgress(false)

        // When the response has no account, planModel is null, setAccount is skipped and only the
        // account plan is saved.
        val planModel = authResponseModel.bulkAccountResponse.account?.run {
            UserPlanModel(planType, userId)
        }

        loginPreferences.saveLoginData(email, planModel, loginPreferences.mapAuthType(authType))
        authResponseModel.bulkAccountResponse.account?.let(AppSettings.getInstance()::setAccount)
        AppSettings.getInstance().setAccountPlan(authResponseModel.bulkAccountResponse)

        val apiKey = authResponseModel.apiKey
        val password = passphraseBytes
        // The field is swapped for a new empty array, so later calls to clearPassphraseBytes
        // cannot zero the bytes still being used by saveApiKey.
        passphraseBytes = byteArrayOf()
        // The key is saved, and its callbacks fire, only when the response includes an API key.
        if (apiKey != null) {
            presenterScope.launch {
                teamSetupInteractor.saveApiKey(apiKey, email, password)
            }
        }
    }

    /**
     * Shared error path: it closes the progress dialog, re-enables the inputs and shows the
     * message in a snackbar.
     */
    private fun showErrorMessage(errorMessage: String) {
        viewState.hideProgressDialog()
        viewState.updateInputFieldsEnabling(true)
        viewState.showErrorSnackBar(errorMessage)
    }
}
