package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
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
 * enough and the breach check has not found it; tapping it checks for breaches first, then creates
 * passes the reCAPTCHA check and creates the account, which then goes on to the trial setup and
 * the login screen.
 */
class RegistrationPresenter(
    private val featureType: Int,
    internal var email: String,
    private val needTrialAccount: Boolean
) : MvpPresenter<SignUpView>(), HibpChecker.HibpCheckListener, SocialSignInHelper.SignInCallback {

    internal val breachChecker = HibpChecker(this, ServiceLocator.INSTANCE.getBackgroundExecutor())

    /** The UTF-8 bytes of the hex form of the typed password. */
    internal var password: ByteArray = ByteArray(0)

    private var strongEnough = false
    private var passwordJob: Job? = null
    private var ssoToken = ""
    private var ssoEmail = ""
    private var ssoAuthType = 0

    private val signUpRepository = FirebaseSignUpUserRepository(
        ServiceLocator.INSTANCE.getApiKeyHolder(),
        ServiceLocator.INSTANCE.getBackgroundExecutor(),
        ServiceLocator.INSTANCE.getGson()
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initSso()
        viewState.setSignUpEnabled(false)
        if (email.isNotEmpty()) viewState.updateEmailField(email)
    }

    fun onEmailChanged(email: String) {
        this.email = email
    }

    fun onPasswordChanged(encodedPassword: ByteArray) {
        password = encodedPassword
        passwordJob?.cancel()
        passwordJob = presenterScope.launch { breachChecker.updatePassword(password, listOf(email)) }
    }

    fun onSignUpTapped() {
        presenterScope.launch {
            if (!strongEnough) return@launch
            viewState.updateInputFieldsEnabled(false)
            viewState.setSignUpEnabled(false)
            performPasswordEntered()
            if (strongEnough) {
                viewState.showReCaptcha()
            } else {
                viewState.updateInputFieldsEnabled(true)
            }
        }
    }

    fun onRecaptchaPassed() {
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = signUpRepository.signUpUser(email, CryptoUtils.sha256HexOfBytes(password), true)
            viewState.hideProgressDialog()
            when (result) {
                is SignUpResult.Success -> {
                    viewState.showSyncKeysAndIdentitiesScreen()
                    return@launch
                }
                is SignUpResult.Failed -> viewState.showErrorSnackBar(result.message)
                is SignUpResult.ThrottledError -> viewState.showThrottlingError(result.seconds)
                is SignUpResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
            viewState.updateInputFieldsEnabled(true)
            viewState.setSignUpEnabled(strongEnough)
        }
    }

    fun onRecaptchaFailed() {
        viewState.showCaptchaError()
        viewState.updateInputFieldsEnabled(true)
        viewState.setSignUpEnabled(strongEnough)
    }

    /** The trial setup's answer; the new account then signs in on the login screen. */
    fun onSyncSettingChanged(isSyncEnabled: Boolean) {
        viewState.showLoginScreen(email, featureType)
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

    private fun proceedSso(token: String, email: String, authType: Int) {
        ssoToken = token
        ssoEmail = email
        ssoAuthType = authType
        viewState.showSingleSignOnSignUpScreen(email, token, authType, featureType)
    }

    override fun onCancel() = viewState.showNetworkError()

    override fun onSignInCancelled() = viewState.makeGoogleClientSignedOut()

    override fun onSignInError(message: String) = viewState.showErrorSnackBar(message)

    override fun onSignInFailed(message: String) = viewState.showErrorSnackBar(message)

    override fun onSignInInProgress(message: String) = viewState.showInfoSnackBar(message)
}
