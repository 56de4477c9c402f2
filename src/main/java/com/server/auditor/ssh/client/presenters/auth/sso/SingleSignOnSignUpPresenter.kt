/*
 * Drives the passphrase step of single-sign-on sign-up. It turns typed text into a hex byte array
 * kept in the password field, then hands that array to a breach and strength checker, a sign-up
 * interactor, a login interactor and a key-upload interactor. The continue button leads to
 * signUpUser with a SHA-256 hex of those bytes. onTrialSetupRequestFinished then starts
 * loginLegacy, and its success reaches continueLogin, which passes the bytes to saveApiKey.
 * onKeyStorageReady then activates sync and finishes with result 2. Every callback and view action
 * launches in presenterScope and reports through viewState. The password field is state that all
 * of these steps share.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import android.text.Editable
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.app.interactor.HibpChecker
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.interactors.auth.FirebaseSignUpUserInteractor
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor
import com.server.auditor.ssh.client.onboarding.session.SessionHelper
import com.server.auditor.ssh.client.onboarding.device.SyncHelper
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.auth.FirebaseSignUpUserRepository
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Each interactor and the checker receives this presenter as its listener, so results come back
 * through the overridden callbacks below. email goes to sign-up, analytics and saveApiKey;
 * firebaseToken goes to the sign-up and login calls; authType is used as providerId and to pick
 * the analytics login method; planId is sent as request_code.
 */
class SingleSignOnSignUpPresenter(
    internal val email: String,
    private val firebaseToken: String,
    private val authType: Int,
    private val planId: Int,
) : MvpPresenter<SingleSignOnSignUpView>(),
    HibpChecker.HibpCheckListener,
    FirebaseSignUpUserInteractor.SignUpCallback,
    LoginInteractor.LoginView,
    KeyUploadInteractor.RegistrationCallback
{

    // Holds the UTF-8 bytes of the hex encoding of the typed text, not the text itself. For
    // example, "ab" becomes 0x61 0x62, then the hex "6162", which is stored as 4 bytes. It starts
    // empty, so isPasswordEmpty is true until the first edit.
    private var password: ByteArray = ByteArray(0)
    // Assigned the zxcvbn strength score (0 to 4) in onScoreUpdated, so isAttemptsExceeded is true
    // for scores 3 and 4.
    private var failedAttempts: Int = 0

    private val appHelper = AnalyticsTracker.getInstance()
    // The checker does its work on the background executor and reports through the
    // HibpCheckListener overrides below, which is why each of them launches in presenterScope
    // before touching the view.
    internal val hibpChecker: HibpChecker =
        HibpChecker(
            hibpCheckListener = this,
            backgroundExecutor = ServiceLocator.INSTANCE.getBackgroundExecutor())

    // Sign-up results come back through the SignUpCallback overrides such as showError, onError
    // and showUnknownError.
    private val signUpInteractor = FirebaseSignUpUserInteractor(
        firebaseSignUpUserRepository = FirebaseSignUpUserRepository(
            apiClientFactory = ServiceLocator.INSTANCE.getApiKeyHolder(),
            networkDispatcher = ServiceLocator.INSTANCE.getBackgroundExecutor(),
            jsonConverter = ServiceLocator.INSTANCE.getGson()),
        avoAnalytics = AnalyticsTracker.getInstance(),
        callback = this
    )

    // Counts local records through the listed database adapters on Dispatchers.IO. Its only user
    // here is loginInteractor.
    private val localDataManager: LocalDataCounterRepository = LocalDataCounterRepository(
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

    private fun isPasswordEmpty(): Boolean {
        return password.isEmpty()
    }

    private fun isAttemptsExceeded(): Boolean {
        return failedAttempts >= 3
    }

    // Every case-insensitive match is replaced with the lowercase word. For example, "Password
    // reused" becomes "passphrase reused".
    private fun String.withMaskedPassword(): String {
        return replace("password", "passphrase", ignoreCase = true)
    }

    // Builds credentials with an empty username plus the stored bytes and the token, and disables
    // input while the login runs. The outcome arrives through LoginView callbacks such as
    // onLoginSuccess, onLoginFailed or onThrottlingError.
    private fun startSignInProcess() {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.updateInputFieldsEnabling(false)
            viewState.updateContinueButtonEnabling(false)

            val authenticationCredentials = LoginInteractor.AuthenticationCredentials(
                username = "",
                encodedPasswordByteArray = password,
                firebaseToken = firebaseToken
            )
            loginInteractor.loginLegacy(authenticationCredentials)
        }
    }

    private fun startSignUpProcess() {
        // The hash is computed synchronously, before the coroutine starts, from whatever bytes the
        // field holds at the moment of the call.
        val passwordStringApprox = CryptoUtils.sha256HexOfBytes(password)
        presenterScope.launch {
            signUpInteractor.signUpUser(
                request_code = planId,
                emailAddress = email,
                username = firebaseToken,
                password = passwordStringApprox,
                isLink = true,
                providerId = authType,
            )
        }
    }

    // Zeroes the array in place without shrinking it. Any holder of the same array sees zeros, and
    // isPasswordEmpty still returns false afterwards when the array was non-empty.
    private fun wipePasswordBytes() {
        password.fill(0)
    }

    // Reached only through onLoginSuccess. It clears the app-wide login-in-progress flag, records
    // the login and stores the account and plan. When an API key is present, it starts saveApiKey,
    // whose completion returns through onKeyStorageReady.
    private fun continueLogin(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.showProgressDialog()
            TermiusApplication.setLoginInProgress(false)
            val accountResponse = authResponseModel.bulkAccountResponse.account

            val userPlanModel = accountResponse?.let { account ->
                UserPlanModel(account.planType, account.userId)
            }

            appHelper.trackLogin(email, userPlanModel, appHelper.getLoginMethod(authType))
            accountResponse?.let(AppSettings.getInstance()::setAccount)
            AppSettings.getInstance().setAccountPlan(authResponseModel.bulkAccountResponse)
            val apiKey = authResponseModel.apiKey
            val localEmail = email
            // the stored bytes are handed over and the field is replaced with an empty array
            val localPasswordByteArray = password
            // Because the field is swapped out before the upload, later calls to wipePasswordBytes
            // (back press or onKeyStorageReady) zero the new empty array, not the bytes passed to
            // saveApiKey.
            password = ByteArray(0)
            apiKey?.let { notNullApiKey ->
                sessionInteractor.saveApiKey(
                    notNullApiKey,
                    localEmail,
                    localPasswordByteArray
                )
            }
            // Without an API key, no key upload starts, so the flow ends here with the generic
            // error and re-enabled inputs.
            if (apiKey == null) {
                showErrorMessage(TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error))
            }
        }
    }

    // UTF-8 bytes of the hex form of the entered password; intermediate buffers are wiped
    private fun Editable.passwordToHexByteArray(): ByteArray {
        val chars = CharArray(this.length)
        this.getChars(0, this.length, chars, 0)

        val bytes: ByteArray = CryptoUtils.toUtf8Bytes(chars)
        // Each intermediate buffer is zeroed as soon as the next form exists: first the chars,
        // then the UTF-8 bytes, then the hex chars. Only the final hex byte array leaves the
        // method.
        chars.fill('\u0000')

        val hexChars = CryptoUtils.bytesToHexChars(bytes)
        bytes.fill(0)

        val hexBytes = CryptoUtils.toUtf8Bytes(hexChars)
        hexChars.fill('\u0000')

        return hexBytes
    }

    // Kotlin runs property initializers in declaration order. This one therefore runs after
    // localDataManager, which it needs, even though it appears below the methods.
    private val loginInteractor: LoginInteractor =  LoginInteractor(
        AuthRequestMapper(),
        CredentialsRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            ServiceLocator.INSTANCE.getGson()),
        localDataManager,
        AuthPreferences(),
        EncryptionKeyCryptoRepository(),
        DeviceInfoRepository(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage),
        this
    )

    // saveApiKey on this interactor reports back through RegistrationCallback, ending in
    // onKeyStorageReady.
    private val sessionInteractor: KeyUploadInteractor = KeyUploadInteractor(
        AppSettings.getInstance().keyValueStorage,
        this
    )
    private val syncManager: SyncHelper = SyncHelper(App.getInstance().syncServiceHelper)
    private val sessionManager: SessionHelper = SessionHelper(SessionManager.getInstance())

    // Shared failure path. It hides progress and re-enables the input fields, but leaves the
    // continue button as it was; only onWeakScore and onMatchRequiredScore set that button.
    private fun showErrorMessage(message: String) {
        viewState.hideProgressDialog()
        viewState.updateInputFieldsEnabling(true)
        viewState.showErrorSnackBar(message)
    }

    private fun showInternetAvailableMessage() {
        val message: String = TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available)
        showErrorMessage(message)
    }

    // The seconds value fills the placeholder of the throttling format string.
    private fun showThrottledMessage(seconds: Int) {
        val message: String = TermiusApplication.getTermiusAppContext().getString(
            R.string.two_factor_security_token_throttled_mm_ss,
            seconds
        )
        showErrorMessage(message)
    }

    // True only when some bytes are stored and failedAttempts is at least 3. An empty password
    // gives false whatever the score.
    private fun isBlockedByAttempts(): Boolean {
        return !isPasswordEmpty() && isAttemptsExceeded()
    }

    override fun onTeamLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
        }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch {
            val message = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
            showErrorMessage(message)
        }
    }

    override fun onCancel() {
        presenterScope.launch {
            showInternetAvailableMessage()
        }
    }

    override fun onScoreUpdated(score: Strength) {
        presenterScope.launch {
            failedAttempts = score.score
            viewState.updatePasswordStrengthScore(score)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            // The bytes are zeroed before leaving the screen, so nothing typed here survives
            // navigation.
            wipePasswordBytes()
            viewState.navigateUp()
        }
    }

    fun onContinueButtonClicked() {
        presenterScope.launch {
            if (!isBlockedByAttempts()) {
                return@launch
            }
            viewState.updateInputFieldsEnabling(false)
            viewState.updateContinueButtonEnabling(false)
            // Input and the button are disabled before signUpUser runs, so another tap cannot
            // start a second request. A failure callback re-enables the fields.
            viewState.showProgressDialog()

            startSignUpProcess()
        }
    }

    override fun onHibpCheckFinished() {
        presenterScope.launch {
            viewState.updateHibpCheckingProgressVisibility(false)
        }
    }

    fun onHibpCheckButtonClicked() {
        presenterScope.launch {
            viewState.updateHibpButtonVisibility(false)
            // The checker receives the hex byte form held in the field, not the typed text.
            hibpChecker.checkPassword(password)
        }
    }

    fun onHowDoWeKnowButtonClicked() {
        presenterScope.launch {
            viewState.openHowDoWeKnowLink()
        }
    }

    fun onPasswordChanged(editable: Editable) {
        presenterScope.launch {
            // Every edit rebuilds the array from the whole text. The checker then recomputes
            // strength and suggestions, which return through onScoreUpdated and
            // onPasswordSuggestions.
            password = editable.passwordToHexByteArray()
            hibpChecker.updatePassword(password)
        }
    }

    override fun showError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showPassphraseError(details)
        }
    }

    override fun onUnableToCheckPasswordBreaches() {
        presenterScope.launch {
            val message = TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong)
            // A failed breach check hides every breach-related control and leaves only the warning
            // text.
            viewState.setPasswordWarning(message)
            viewState.updateFirstSuggestionVisibility(false)
            viewState.updateSecondSuggestionVisibility(false)
            viewState.updateHibpCheckingProgressVisibility(false)
            viewState.updateHibpButtonVisibility(false)
        }
    }

    override fun onHibpCheckInfoIsNotAvailable() {
        presenterScope.launch {
            viewState.updateHowDoWeKnowVisibility(false)
        }
    }

    fun onTrialSetupRequestFinished(success: Boolean) {
        presenterScope.launch {
            // Login starts here whatever value success carries.
            startSignInProcess()
        }
    }

    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
        }
    }

    override fun onSuccess() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // The continue button stays disabled after sign-up succeeds, so the request cannot be
            // sent again from this screen.
            viewState.updateContinueButtonEnabling(false)

            viewState.navigateToSyncKeysAndIdentitiesScreen()
        }
    }

    override fun onSrpInitFailed() {
        presenterScope.launch {
            val message = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
            showErrorMessage(message)
        }
    }

    override fun onWarningReceived(warning: String) {
        presenterScope.launch {
            warningUpdatedCoroutine(warning, this@SingleSignOnSignUpPresenter)
        }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch {
            showErrorMessage(message)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            val message = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_unexpected_error)
            showErrorMessage(message)
        }
    }

    override fun showInfoMessage(error: String) {
        presenterScope.launch {
            showErrorMessage(error)
        }
    }

    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            continueLogin(authResponseModel)
        }
    }

    override fun onThrottlingError(seconds: Int) {
        presenterScope.launch {
            showThrottledMessage(seconds)
        }
    }

    override fun onKeyStorageReady() {
        presenterScope.launch {
            viewState.hideProgressDialog()

            // The order here is: turn on sync, drop open sessions, mark keys as generated, zero
            // the bytes, then finish the flow with result 2.
            syncManager.activate(true)
            sessionManager.disconnectAll()
            AppSettings.getInstance().areKeysGenerated = true
            wipePasswordBytes()

            viewState.finishFlowWithResult(2)
        }
    }

    override fun onHibpCheckingIsNotAvailable() {
        presenterScope.launch {
            viewState.updateHibpButtonVisibility(false)
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showErrorSnackBar(message)
        }
    }

    override fun onHibpCheckingIsAvailable() {
        presenterScope.launch {
            viewState.showHibpCheckingSuggestion()
        }
    }

    override fun showHttpError(seconds: Int?) {
        presenterScope.launch {
            // A missing retry delay is shown as 60 seconds.
            showThrottledMessage(seconds ?: 60)
        }
    }

    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            showErrorMessage(error.toString())
        }
    }

    override fun showLocalizedError(details: String) {
        presenterScope.launch {
            // The details text is not shown; the generic network error string is used instead.
            val message = TermiusApplication.getTermiusAppContext().getString(R.string.login_registration_network_error)
            showErrorMessage(message)
        }
    }

    override fun showMessage(error: String) {
        presenterScope.launch {
            showErrorMessage(error)
        }
    }

    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch {
            // Runs the legacy login again with the credentials supplied by the interactor.
            loginInteractor.loginLegacy(credentials)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            // Records that the screen was opened, under the login method for authType, before the
            // view is initialised.
            appHelper.trackLoginScreenOpened(appHelper.getLoginMethod(authType))
            viewState.showInfo()
            viewState.initView()
        }
    }

    override fun onWeakScore() {
        presenterScope.launch {
            // Called after each strength evaluation, so the button state follows the latest score
            // and password.
            viewState.updateContinueButtonEnabling(isBlockedByAttempts())
        }
    }

    override fun onMatchRequiredScore() {
        presenterScope.launch {
            viewState.updateContinueButtonEnabling(isBlockedByAttempts())
        }
    }

    override fun onHibpCheckInfoReady() {
        presenterScope.launch {
            viewState.updateHowDoWeKnowVisibility(true)
        }
    }

    override fun onHibpCheckProcessing() {
        presenterScope.launch {
            viewState.updateHibpCheckingProgressVisibility(true)
        }
    }

    override fun onPasswordSuggestions(suggestion: List<String>) {
        presenterScope.launch {
            // Each suggestion is reworded through withMaskedPassword before it is handed on.
            suggestionsUpdatedCoroutine(suggestion.map { it.withMaskedPassword() }, this@SingleSignOnSignUpPresenter)
        }
    }

    // The passphrase steps of passphraseEnteredCoroutine and warningUpdatedCoroutine.
    internal fun clearPassword() = wipePasswordBytes()

    // Returns the live field array, not a copy, so a caller that changes it changes the stored
    // password.
    internal fun getPassword(): ByteArray = password

    // Replaces the reference only; the previous array is left as it was.
    internal fun setPasswordBytes(bytes: ByteArray) {
        password = bytes
    }

    internal fun toPasswordBytes(editable: Editable): ByteArray = editable.passwordToHexByteArray()

    internal fun maskSensitive(text: String): String = text.withMaskedPassword()

    companion object
}
