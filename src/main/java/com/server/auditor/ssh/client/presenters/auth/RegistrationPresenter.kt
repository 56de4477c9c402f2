/*
 * Keeps the sign-up state between view events: email and password arrive from the view, and
 * strongEnough, set only by the breach checker's score callbacks, gates the Continue button and
 * decides what each failure re-enables. Without a trial the account is created directly through
 * FirebaseSignUpUserRepository; with one, AccountRegistrationInteractor reports through the
 * onTrialRegistration callbacks. After the trial setup answers, onSyncSettingChanged logs in with
 * the password's SHA-256 hex and hands the API key to KeyUploadInteractor. Google and Apple
 * credentials go through proceedSso and are kept for onExistingAccountConfirmed.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.interactors.auth.AccountRegistrationInteractor
import com.server.auditor.ssh.client.onboarding.device.SyncHelper
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor
import com.server.auditor.ssh.client.onboarding.session.SessionHelper
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.HibpChecker
import com.server.auditor.ssh.client.auth2.SocialSignInHelper
import com.server.auditor.ssh.client.contracts.auth.SignUpView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository.SignUpResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Sign-up with e-mail and password. "Continue" is on only while zxcvbn rates the password strong
 * enough and the breach check has not found it; tapping it checks for breaches first, then passes
 * the reCAPTCHA check and creates the account (a trial account where one is asked for), which then
 * goes on to the trial setup and signs in with what was entered.
 */
class RegistrationPresenter(
    private val featureType: Int,
    internal var email: String,
    private val needTrialAccount: Boolean
) : MvpPresenter<SignUpView>(), HibpChecker.HibpCheckListener, SocialSignInHelper.SignInCallback,
    AccountRegistrationInteractor.AccountRegistrationCallback, KeyUploadInteractor.RegistrationCallback {

    /**
     * Runs the strength and breach checks on the shared background executor and reports to this
     * presenter through HibpCheckListener.
     */
    internal val breachChecker = HibpChecker(this, ServiceLocator.INSTANCE.getBackgroundExecutor())

    /** The UTF-8 bytes of the hex form of the typed password. */
    internal var password: ByteArray = ByteArray(0)

    /**
     * False until onMatchRequiredScore; onWeakScore clears it again, and every re-enable of
     * sign-up follows it.
     */
    private var strongEnough = false
    /**
     * Only the newest password check is kept, so the older one is cancelled on each change.
     */
    private var passwordJob: Job? = null
    /**
     * Set by proceedSso from the last social sign-in and read by onExistingAccountConfirmed; empty
     * until then.
     */
    private var ssoToken = ""
    private var ssoEmail = ""
    /**
     * 1 from onCredentialsReady, 2 from onAppleCredentialsReady, 0 before either.
     */
    private var ssoAuthType = 0

    private val signUpRepository = FirebaseSignUpUserRepository(
        ServiceLocator.INSTANCE.getApiKeyHolder(),
        ServiceLocator.INSTANCE.getBackgroundExecutor(),
        ServiceLocator.INSTANCE.getGson()
    )

    private val trialRegistration = AccountRegistrationInteractor(
        TrialRegistrationApiRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            ServiceLocator.INSTANCE.getGson()
        ),
        AnalyticsTracker.getInstance(),
        this
    )

    private val credentialsRepository = CredentialsRepository(
        ServiceLocator.INSTANCE.getApiKeyHolder(),
        ServiceLocator.INSTANCE.getBackgroundExecutor(),
        ServiceLocator.INSTANCE.getGson()
    )

    private val keyUploadInteractor = KeyUploadInteractor(AppSettings.getInstance().keyValueStorage, this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initSso()
        // Sign-up stays off until a score callback reports a strong enough password.
        viewState.setSignUpEnabled(false)
        if (email.isNotEmpty()) viewState.updateEmailField(email)
    }

    fun onEmailChanged(email: String) {
        this.email = email
    }

    fun onPasswordChanged(encodedPassword: ByteArray) {
        // Keeps the caller's array itself, not a copy; later sign-up steps read whatever it holds
        // at that time.
        password = encodedPassword
        passwordJob?.cancel()
        // The current email goes along in the list handed to the checker.
        passwordJob = presenterScope.launch { breachChecker.updatePassword(password, listOf(email)) }
    }

    fun onSignUpTapped() {
        presenterScope.launch {
            // A tap before the password is rated strong enough does nothing.
            if (!strongEnough) return@launch
            viewState.updateInputFieldsEnabled(false)
            viewState.setSignUpEnabled(false)
            performPasswordEntered()
            // strongEnough is read again after performPasswordEntered, so a change to it during
            // that call decides between the reCAPTCHA and re-enabling input.
            if (strongEnough) {
                viewState.showReCaptcha()
            } else {
                // Only the fields come back; sign-up stays disabled until a score callback turns
                // it on.
                viewState.updateInputFieldsEnabled(true)
            }
        }
    }

    fun onRecaptchaPassed() {
        presenterScope.launch {
            viewState.showProgressDialog()
            // The trial path answers through the onTrialRegistration callbacks, which hide the
            // progress dialog.
            if (needTrialAccount) {
                trialRegistration.register(email, password, false, featureType, 0)
                return@launch
            }
            // This call sends the SHA-256 hex of the password bytes, as the later login does.
            val result = signUpRepository.signUpUser(email, CryptoUtils.sha256HexOfBytes(password), true)
            viewState.hideProgressDialog()
            when (result) {
                is SignUpResult.Success -> {
                    viewState.showSyncKeysAndIdentitiesScreen()
                    // Returning here leaves the inputs disabled while the next screen opens.
                    return@launch
                }
                is SignUpResult.Failed -> viewState.showErrorSnackBar(result.message)
                is SignUpResult.ThrottledError -> viewState.showThrottlingError(result.seconds)
                is SignUpResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
            // Reached after every failure branch: inputs come back and sign-up follows the current
            // strength flag.
            viewState.updateInputFieldsEnabled(true)
            viewState.setSignUpEnabled(strongEnough)
        }
    }

    fun onRecaptchaFailed() {
        // Unlike the other failure paths, no progress dialog has been shown yet, so none is
        // hidden.
        viewState.showCaptchaError()
        viewState.updateInputFieldsEnabled(true)
        viewState.setSignUpEnabled(strongEnough)
    }

    /**
     * The trial setup's answer; the new account then signs in with what was entered, or, should
     * that fail, on the login screen.
     */
    fun onSyncSettingChanged(isSyncEnabled: Boolean) {
        presenterScope.launch {
            viewState.showProgressDialog()
            // Signs in with the same email and hashed password that were just used to create the
            // account.
            val login = credentialsRepository.login(UserAuthModel(email, CryptoUtils.sha256HexOfBytes(password), null, null))
            // Any result other than LoginSuccess, or a success without an API key, ends on the
            // login screen.
            val model = (login as? CredentialsRepository.LoginResult.LoginSuccess)?.authResponse
            val apiKey = model?.apiKey
            if (apiKey == null) {
                viewState.hideProgressDialog()
                viewState.showLoginScreen(email, featureType)
                return@launch
            }
            // The account is stored only when the response carries one; the plan is read from the
            // whole bulk response.
            model.bulkAccountResponse.account?.let(AppSettings.getInstance()::setAccount)
            AppSettings.getInstance().setAccountPlan(model.bulkAccountResponse)
            keyUploadInteractor.saveApiKey(apiKey, email, password)
        }
    }

    /** Signed in: sync starts for the new account, open sessions close, and the flow ends. */
    override fun onKeyStorageReady() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // These steps run before finishWithResult, so sync is already active for the new
            // account when the caller gets the result.
            SyncHelper(App.getInstance().syncServiceHelper).activate(true)
            SessionHelper(SessionManager.getInstance()).disconnectAll()
            AppSettings.getInstance().areKeysGenerated = true
            viewState.finishWithResult(2)
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(message)
        }
    }

    override fun onTrialRegistrationSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSyncKeysAndIdentitiesScreen()
        }
    }

    /**
     * Each trial failure goes through onRegistrationFailed with its own message; the error and
     * network variants drop the message they receive.
     */
    override fun onTrialRegistrationFailed(message: String) = onRegistrationFailed { showErrorSnackBar(message) }

    override fun onTrialRegistrationFailedExistUser() = onRegistrationFailed {
        showEmailFieldError(TermiusApplication.getTermiusAppContext().getString(R.string.existing_account_dialog_text))
    }

    override fun onTrialRegistrationFailedUnknown() = onRegistrationFailed { showUnexpectedError() }

    override fun onTrialRegistrationError(message: String) = onRegistrationFailed { showUnexpectedError() }

    override fun onTrialRegistrationNetworkError(message: String) = onRegistrationFailed { showNetworkError() }

    /**
     * show runs on viewState between hiding the dialog and re-enabling inputs, so every failure
     * leaves the form editable with sign-up tied to strongEnough.
     */
    private fun onRegistrationFailed(show: SignUpView.() -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.show()
            viewState.updateInputFieldsEnabled(true)
            viewState.setSignUpEnabled(strongEnough)
        }
    }

    fun onHibpSuggestionTapped() {
        presenterScope.launch {
            viewState.updateHibpButtonVisibility(false)
            performPasswordEntered()
        }
    }

    fun onHibpInfoTapped() = viewState.openHowDoWeKnowLink()

    fun onPasswordRequirementLinkTapped() = viewState.openPasswordRequirementLink()

    fun onAlreadyHaveAccountTapped() = viewState.showLoginScreen(email, featureType)

    fun onBackTapped() = viewState.navigateUp()

    fun onGoogleSignInTapped() = viewState.tryToAuthenticateWithGoogle()

    fun onAppleSignInTapped() = viewState.tryToAuthenticateWithApple()

    fun onSignOnWithGoogleDataReceived(data: Intent?) = viewState.startGoogleSignOnProcess(data)

    /**
     * Uses the values from the last proceedSso; without one, empty strings and type 0 go to the
     * screen.
     */
    fun onExistingAccountConfirmed() =
        viewState.showSingleSignOnSignInScreen(ssoEmail, ssoToken, ssoAuthType, needTrialAccount)

    override fun onScoreUpdated(score: Strength) = viewState.showPasswordStrength(score)

    override fun onWarningReceived(warning: String) = performWarningUpdated(warning)

    override fun onPasswordSuggestions(suggestion: List<String>) = performSuggestionsUpdated(suggestion)

    override fun onWeakScore() {
        strongEnough = false
        viewState.setSignUpEnabled(false)
    }

    override fun onMatchRequiredScore() {
        strongEnough = true
        viewState.setSignUpEnabled(true)
    }

    override fun onHibpCheckingIsAvailable() = viewState.showHibpCheckingSuggestion()

    override fun onHibpCheckingIsNotAvailable() = viewState.updateHibpButtonVisibility(false)

    override fun onHibpCheckProcessing() = viewState.updateHibpCheckingProgressVisibility(true)

    override fun onHibpCheckFinished() = viewState.updateHibpCheckingProgressVisibility(false)

    override fun onHibpCheckInfoReady() = viewState.updateHowDoWeKnowVisibility(true)

    override fun onUnableToCheckPasswordBreaches() = viewState.showHibpCheckingError()

    override fun onCredentialsReady(token: String, email: String) = proceedSso(token, email, 1)

    override fun onAppleCredentialsReady(token: String, email: String) = proceedSso(token, email, 2)

    /**
     * Token, email and type are remembered so a later existing-account confirmation can open
     * sign-in with them.
     */
    private fun proceedSso(token: String, email: String, authType: Int) {
        ssoToken = token
        ssoEmail = email
        ssoAuthType = authType
        viewState.showSingleSignOnSignUpScreen(email, token, authType, featureType)
    }

    /**
     * A cancellation is reported to the user as a network error.
     */
    override fun onCancel() = viewState.showNetworkError()

    override fun onSignInCancelled() = viewState.makeGoogleClientSignedOut()

    override fun onSignInError(message: String) = viewState.showErrorSnackBar(message)

    override fun onSignInFailed(message: String) = viewState.showErrorSnackBar(message)

    override fun onSignInInProgress(message: String) = viewState.showInfoSnackBar(message)
}
