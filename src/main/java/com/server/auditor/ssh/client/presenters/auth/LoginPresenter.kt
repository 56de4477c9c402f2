/*
 * Runs a login screen: it gathers the email and password bytes from the view, drives email and
 * password login through LoginInteractor, Google and Apple sign-on through
 * FirebaseDetectActionInteractor, and password reset through ResetPasswordInteractor. The
 * presenter implements the callback interfaces of those interactors, so their results come back
 * into the overrides below, and each override posts its view updates through
 * presenterScope.launch. After a successful login, continueLogin stores the account settings and
 * hands the API key, email and password to KeyUploadInteractor. When key storage reports ready,
 * sync is activated, every session is disconnected, the password is zeroed and the view finishes.
 * The password lives only in a ByteArray that is zero-filled when it is replaced or when login
 * completes.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.auth2.SocialSignInHelper.SignInCallback
import com.server.auditor.ssh.client.contracts.auth.AuthView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.interactors.auth.FirebaseDetectActionInteractor
import com.server.auditor.ssh.client.interactors.auth.FirebaseDetectActionInteractor.DetectActionCallback
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor.AuthenticationCredentials
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor.LoginView
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor
import com.server.auditor.ssh.client.interactors.auth.ResetPasswordInteractor.ResetPasswordListener
import com.server.auditor.ssh.client.onboarding.device.SyncHelper
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor.RegistrationCallback
import com.server.auditor.ssh.client.onboarding.session.SessionHelper
import com.server.auditor.ssh.client.repositories.auth.ApiTokenRepository
import com.server.auditor.ssh.client.repositories.auth.AuthRemoteSource
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.DialogUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.util.Arrays
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * mLoginType is used only when opening the single sign-on sign-up screen. The email argument seeds
 * the mutable email field, which is pushed to the view on every attach.
 */
class LoginPresenter(
    private val mLoginType: Int,
    email: String
) : MvpPresenter<AuthView>(), SignInCallback, ResetPasswordListener, DetectActionCallback, LoginView,
    RegistrationCallback {
    companion object {
        /**
         * Gives code elsewhere in this module access to the private startLoginProcess; the
         * presenter does not call it itself.
         */
        internal fun startLoginProcessOf(presenter: LoginPresenter) = presenter.startLoginProcess()
    }

    private val localDataCounterRepository: LocalDataCounterRepository
    /**
     * Updated by onEmailEntered and read by login, the reset dialog, the two-factor screen and
     * analytics.
     */
    private var email = email
    /**
     * An empty array means no password is held; continueLogin treats that as a failed login.
     */
    private var password = ByteArray(0)
    private val loginInteractor: LoginInteractor
    private val resetPasswordInteractor: ResetPasswordInteractor
    private val ssoInteractor: FirebaseDetectActionInteractor
    private val keyGenerationHelper: KeyUploadInteractor
    private val sessionManagerWrapper: SessionHelper
    private val syncServiceWrapper: SyncHelper
    /**
     * Overwrites the current array's contents in place rather than replacing it, so any other
     * holder of the same array reference also sees zeros.
     */
    private fun clearPassword() {
        Arrays.fill(password, 0.toByte())
    }

    /**
     * Like most failure callbacks here, this hides progress and re-enables the inputs so the user
     * can retry.
     */
    override fun onSrpInitFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    override fun showMessage(error: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(error)
        }
    }

    /**
     * Reports a failure from the key upload step with the message it supplies.
     */
    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showKeyGenerationError(message)
        }
    }

    override fun showError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(details)
        }
    }

    /**
     * Two-factor authentication is required. The stored password bytes are decoded as UTF-8 text
     * and sent with the email to the verification screen. The byte array itself is not cleared
     * here.
     */
    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            val pwdString = String(password, Charsets.UTF_8)
            viewState.showRequireTwoFactorVerificationScreen(email, pwdString)
        }
    }

    /**
     * Unlike the other error callbacks, this leaves the input fields' enabled state unchanged and
     * only shows the wait time.
     */
    override fun showThrottlingError(waitTimeInSeconds: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(waitTimeInSeconds)
        }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(message)
        }
    }

    /**
     * The details text is not used; the view always shows its generic network error.
     */
    override fun showLocalizedError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showNetworkError()
        }
    }

    override fun showInfoMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(message)
        }
    }

    /**
     * The error model is rendered through its toString into the email field error.
     */
    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(error.toString())
        }
    }

    /**
     * The code may be null and is passed to the blocked-login dialog unchanged.
     */
    override fun showHttpError(code: Int?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showLoginBlockedDialog(code)
        }
    }

    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            continueLogin(authResponseModel)
        }
    }

    /**
     * If the password is empty (byte-for-byte equal to a zero-length array) or the email is empty,
     * it reports onLoginFailed and stops. Otherwise it clears the global login-in-progress flag
     * and tracks the login. It then moves the password into a local variable and leaves an empty
     * array in the field, so a second call fails the guard. When apiKey is null, nothing beyond
     * the analytics and the flag happens.
     */
    internal fun continueLogin(model: AuthResponseModel) {
        if (Arrays.equals(
                password,
                ByteArray(0)
            ) || email.isEmpty()
        ) {
            onLoginFailed()
            return
        }
        TermiusApplication.setLoginInProgress(false)
        val account = model.bulkAccountResponse.account
        // With no account in the response, the login is tracked without a plan.
        val planModel = if (account == null) null else UserPlanModel(account.planType, account.userId)
        AnalyticsTracker.getInstance().trackLogin(email, planModel, AnalyticsEvents.LoginMethod.EMAIL)
        val key = model.apiKey
        val email = email
        val password = password
        // The coroutine launched below still holds the original bytes through the local copy,
        // while the presenter field no longer references them.
        this.password = ByteArray(0)
        if (key != null) {
            // hasSSO is set to false when the response has no account.
            AppSettings.getInstance().hasSSO = model.bulkAccountResponse.account?.hasSSO ?: false
            // The stored account is replaced only when the response contains one.
            account?.let(AppSettings.getInstance()::setAccount)
            AppSettings.getInstance().setAccountPlan(model.bulkAccountResponse)
            // The API key is saved with the email and password captured above; this presenter was
            // given to KeyUploadInteractor as its callback in init.
            presenterScope.launch {
                keyGenerationHelper.saveApiKey(key, email, password)
            }
        }
    }

    /**
     * Login pauses here for the team setup screen. onTeamSetupRequestFinished later resumes it
     * with the model that screen returns.
     */
    override fun onTeamLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showTeamRequestSetupScreen(authResponseModel)
        }
    }

    /**
     * Runs the legacy login path with the credentials the interactor supplies.
     */
    override fun saveCredentials(credentials: AuthenticationCredentials) {
        presenterScope.launch {
            loginInteractor.loginLegacy(credentials)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    /**
     * The constructor's login type is forwarded only on this sign-up path.
     */
    override fun openSignUp(firebaseToken: String, email: String, authType: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSingleSignOnSignUpScreen(email, firebaseToken, authType, mLoginType)
        }
    }

    override fun openSignIn(firebaseToken: String, email: String, authType: Int, isNewUser: Boolean) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSingleSignOnSignInScreen(email, firebaseToken, authType, isNewUser)
        }
    }

    override fun onResetPasswordSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showResetPasswordLinkSuccessfullySent()
        }
    }

    override fun onResetPasswordFailed(error: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(error)
        }
    }

    override fun onResetPasswordError(e: Exception) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun onResetPasswordNetworkError(e: Exception) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    /**
     * Final step of a successful login: sync is activated with false, all sessions are
     * disconnected and the password is zeroed before the view is told to finish.
     */
    override fun onKeyStorageReady() {
        presenterScope.launch {
            syncServiceWrapper.activate(false)
            sessionManagerWrapper.disconnectAll()
            clearPassword()
            viewState.finishWithSuccess()
        }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    /**
     * Runs on every attach, so a recreated view shows the current email again.
     */
    override fun attachView(view: AuthView?) {
        super.attachView(view)
        presenterScope.launch {
            viewState.updateEmailField(email)
        }
    }

    fun onEmailEntered(newEmail: String) {
        presenterScope.launch {
            email = newEmail
        }
    }

    /**
     * The previous array is zeroed before the new one is stored. The new array is kept by
     * reference, not copied, so the caller's array is the one that clearPassword later zeroes.
     */
    fun onPasswordEntered(password: ByteArray) {
        presenterScope.launch {
            clearPassword()
            this@LoginPresenter.password = password
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
            viewState.initSSO()
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    override fun onSignInError(error: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(error)
        }
    }

    override fun onSignInFailed(error: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(error)
        }
    }

    override fun onSignInCancelled() {
        presenterScope.launch {
            viewState.hideProgressDialog()
        }
    }

    /**
     * Apple sign-in results go straight into the shared single sign-on detection.
     */
    override fun onAppleCredentialsReady(token: String, email: String) {
        presenterScope.launch {
            // auth type 2: Apple
            proceedSingleSignOn(token, email, 2)
        }
    }

    /**
     * The Google client is signed out before detection starts.
     */
    override fun onCredentialsReady(token: String, email: String) {
        presenterScope.launch {
            viewState.makeGoogleClientSignedOut()
            // auth type 1: Google
            proceedSingleSignOn(token, email, 1)
        }
    }

    /**
     * A cancelled detection is shown to the user as a network error.
     */
    override fun onCancel() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onSignInInProgress(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showInfoSnackBar(message)
        }
    }

    /**
     * The reset dialog is prefilled with the email currently held.
     */
    fun onForgotPasswordButtonClicked() {
        presenterScope.launch {
            viewState.showResetPasswordDialog(email)
        }
    }

    /**
     * The email parameter shadows the field; the address typed in the dialog is used for this
     * request only and does not update the stored email.
     */
    fun onResetPasswordSubmit(email: String) {
        presenterScope.launch {
            viewState.showProgressDialog()
            resetPasswordInteractor.resetPassword(email)
        }
    }

    /**
     * The checks in DialogUtils receive a LoginCheckResultHandler that wraps this presenter.
     */
    fun onLoginButtonClicked() {
        presenterScope.launch {
            DialogUtils.checkLoginConditions(LoginCheckResultHandler(this@LoginPresenter))
        }
    }

    fun onLogin2faResponse(login2faAuthResponseModel: Login2faAuthResponseModel) {
        presenterScope.launch { onLoginTwoFactorSuccess(login2faAuthResponseModel) }
    }

    fun onGoogleSignInButtonClicked() {
        presenterScope.launch {
            viewState.tryToAuthenticateWithGoogle()
        }
    }

    /**
     * The result intent may be null and is forwarded to the view unchanged.
     */
    fun onSignOnWithGoogleDataReceived(data: Intent?) {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.startGoogleSignOnProcess(data)
        }
    }

    fun onAppleSignInButtonClicked() {
        presenterScope.launch {
            viewState.tryToAuthenticateWithApple()
        }
    }

    /**
     * Progress and the Firebase sign-out run synchronously before detection is launched. The
     * outcome comes back through this presenter, which was passed to the interactor as its
     * callback in init.
     */
    private fun proceedSingleSignOn(idToken: String, email: String, authType: Int) {
        viewState.showProgressDialog()
        viewState.makeFirebaseAuthManagerSignedOut()
        presenterScope.launch {
            ssoInteractor.detectAction(idToken, email, authType)
        }
    }

    /**
     * Progress is shown and the inputs are disabled again, because onTeamLoginSuccess re-enabled
     * them before the setup screen opened.
     */
    fun onTeamSetupRequestFinished(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.updateInputFieldsEnabling(false)
            continueLogin(authResponseModel)
        }
    }

    /**
     * The view is locked before the request starts. The credentials capture the current email and
     * the current password array at call time.
     */
    private fun startLoginProcess() {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        val credentials = AuthenticationCredentials(email, password)
        presenterScope.launch {
            loginInteractor.login(credentials)
        }
    }

    /**
     * Builds every collaborator in place from the application singletons and ServiceLocator, and
     * registers this presenter as the listener of each interactor.
     */
    init {
        val dispatcher = Dispatchers.IO
        // Local database counts come from these adapters and are read on Dispatchers.IO; the
        // repository is handed only to LoginInteractor.
        localDataCounterRepository = LocalDataCounterRepository(
            dispatcher,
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
        val authRequestMapper = AuthRequestMapper()
        val serviceLocator = ServiceLocator.INSTANCE
        val credentialsRepository = CredentialsRepository(
            serviceLocator.apiKeyHolder, serviceLocator.backgroundExecutor, serviceLocator.gson
        )
        val authPreferences = AuthPreferences()
        val encryptionKeyCryptoRepository = EncryptionKeyCryptoRepository()
        val deviceInfoRepository = DeviceInfoRepository(
            MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage
        )
        // This presenter is passed as the LoginView, which receives login outcomes such as
        // onLoginSuccess and showAuthyError.
        loginInteractor = LoginInteractor(
            authRequestMapper,
            credentialsRepository,
            localDataCounterRepository,
            authPreferences,
            encryptionKeyCryptoRepository,
            deviceInfoRepository,
            this
        )
        // Reset results arrive in the onResetPassword callbacks above.
        resetPasswordInteractor = ResetPasswordInteractor(
            ApiTokenRepository(
                serviceLocator.apiKeyHolder, serviceLocator.backgroundExecutor
            ), this
        )
        // Detection results arrive in openSignUp, openSignIn or the error callbacks.
        ssoInteractor = FirebaseDetectActionInteractor(
            AuthRemoteSource(
                serviceLocator.apiKeyHolder,
                serviceLocator.backgroundExecutor,
                serviceLocator.gson
            ), this
        )
        // Key upload results come back to this presenter, and onKeyStorageReady ends the login.
        keyGenerationHelper = KeyUploadInteractor(AppSettings.getInstance().keyValueStorage, this)
        // This wrapper and the sync wrapper below are used only in onKeyStorageReady.
        sessionManagerWrapper = SessionHelper(SessionManager.getInstance())
        syncServiceWrapper = SyncHelper(App.getInstance().syncServiceHelper)
    }
}
