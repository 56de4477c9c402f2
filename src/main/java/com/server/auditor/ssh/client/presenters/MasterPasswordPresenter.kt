/*
 * Drives a screen where a user re-enters the master password for a known email and signs back in.
 * The view hands password bytes to onPasswordEntered, and confirming passes them with the email to
 * LoginInteractor.login, which reports back through the LoginView callbacks here. A success result
 * goes to launchContinueReLogin, which hands the API key, email and the same bytes to the keys
 * interactor. Its onKeyStorageReady callback zeroes the bytes, resets session and sync state and
 * ends the flow. Every failure callback hides the progress dialog and picks one error display on
 * the view.
 */
package com.server.auditor.ssh.client.presenters

import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.valmenex.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.auth.LoginView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.onboarding.keys.LoginInteractor as KeysLoginInteractor
import com.server.auditor.ssh.client.onboarding.session.SessionHelper
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.synchronization.BulkModelCreator
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class MasterPasswordPresenter(private var email: String) : MvpPresenter<LoginView>(),
    LoginInteractor.LoginView, KeysLoginInteractor.LoginCallback {

    /**
     * Holds the very array passed to onPasswordEntered, so clearPasswordBytes zeroes the caller's
     * array too. It must be set before confirm, or login runs with a zero-length password.
     */
    private var passwordBytes: ByteArray = ByteArray(0)

    /**
     * Counts local records across these tables on the IO dispatcher; it is only handed to
     * LoginInteractor here.
     */
    private val localDataCounterRepository = LocalDataCounterRepository(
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

    private val preferences = AppSettings.getInstance().getPreferences()

    private val syncHelper = LocalSettingsRepository(AppSettings.getInstance())

    /**
     * Passes this presenter as the LoginView, so login results come back through the overridden
     * callbacks below.
     */
    private val loginInteractor = LoginInteractor(
        AuthRequestMapper(),
        CredentialsRepository(ServiceLocator.INSTANCE.apiKeyHolder, ServiceLocator.INSTANCE.backgroundExecutor, ServiceLocator.INSTANCE.gson),
        localDataCounterRepository,
        AuthPreferences(),
        EncryptionKeyCryptoRepository(),
        DeviceInfoRepository(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage),
        this
    )

    /**
     * Its results come back through this presenter's LoginCallback overrides, such as
     * onKeyStorageReady.
     */
    private val keyInteractor = KeysLoginInteractor(AppSettings.getInstance().keyValueStorage, this)

    private val sessionManagerWrapper = SessionHelper(SessionManager.getInstance())

    private fun setBackgroundSyncEnabled() {
        AppSettings.getInstance().setBackgroundSyncEnabled(true)
    }

    private fun clearPasswordBytes() {
        // Overwrites the array in place rather than replacing it, so the secret is wiped from the
        // one array shared with the view; the length stays the same.
        passwordBytes.fill(0)
    }

    private fun launchContinueReLogin(model: AuthResponseModel) {
        presenterScope.launch {
            // Clears the app-wide re-login flag before the key login starts.
            TermiusApplication.setReLoginInProgress(false)

            // With a null apiKey the key login is skipped and nothing else in this method runs.
            model.apiKey?.let {
                keyInteractor.loginWithApiKey(
                    it,
                    email,
                    passwordBytes
                )
            }
        }
    }

    private fun isLocalPasswordSet(): Boolean {
        return syncHelper.hasLocalPassword()
    }

    private fun startReLoginProcess() {
        // Built from the email and passwordBytes as they stand when confirm is pressed.
        val credentials = LoginInteractor.AuthenticationCredentials(
            username = email,
            encodedPasswordByteArray = passwordBytes
        )

        presenterScope.launch {
            loginInteractor.login(credentials)
        }
    }

    // Lists how many items of each kind the bulk model holds, skipping kinds with none.
    fun buildSyncSummary(): String {
        var summary = ""
        // Reads the last bulk sync time from preferences and passes it, with false, to
        // getBulkModel.
        val lastSyncTime =
            preferences.getString("Last Synced Time for bulk", "")
        val app = App.getInstance()
        val bulkModelCreator = BulkModelCreator()
        val bulkModel =
            try {
                bulkModelCreator.getBulkModel(false, app, lastSyncTime)
            } catch (exp: IllegalAccessException) {
                CrashReporter.INSTANCE.reportException(exp)
                return TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error)
            }

        // Headers and values are matched by index, so both lists must keep the same order and the
        // same length of twelve.
        val mModelHeaders = arrayListOf(
            " groups, ",
            " hosts, ",
            " known hosts, ",
            " port knocking rules, ",
            " snippets, ",
            " rules, ",
            " proxies, ",
            " ssh configs, ",
            " identities, ",
            " keys, ",
            " tags, ",
            " telnet configs, ",
        )

        val mModelValues = arrayListOf(
            bulkModel.groups.size,
            bulkModel.hosts.size,
            bulkModel.knownHosts.size,
            bulkModel.mPortKnockingBulks.size,
            bulkModel.mSnippetBulks.size,
            bulkModel.pfRules.size,
            bulkModel.proxies.size,
            bulkModel.sshConfigs.size,
            bulkModel.sshIdentities.size,
            bulkModel.sshKeys.size,
            bulkModel.tags.size,
            bulkModel.telnetConfigs.size,
        )

        // Example: 2 groups, 1 key and nothing else gives "2 groups, 1 keys, Autocomplete
        // suggestions"; with all counts zero only the trailing text remains.
        for ((index, value) in mModelValues.withIndex()) {
            if (null != value && 0 != value) {
                summary += "${mModelValues[index]}${mModelHeaders[index]}"
            }
        }
        summary += "Autocomplete suggestions"
        return summary
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            // An empty email goes straight to onLoginFailed, which shows the unexpected-error view
            // without any request; the progress dialog appears only when a login actually starts.
            if (email.isNotEmpty()) {
                viewState.showProgressDialog()
                startReLoginProcess()
            } else {
                onLoginFailed()
            }
        }
    }

    fun onLogoutButtonClicked() {
        presenterScope.launch {
            // Zeroes the password before logout so the bytes do not outlive the screen.
            clearPasswordBytes()

            viewState.makeLogout()
            viewState.finishFlow()
        }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    /**
     * Runs after the two-factor step succeeds: it shows progress again and continues with the
     * nested auth response, using the passwordBytes still held here.
     */
    fun onMasterPasswordRequireTwoFactorCodeSuccess(login2faAuthResponseModel: Login2faAuthResponseModel) {
        presenterScope.launch {
            viewState.showProgressDialog()
            launchContinueReLogin(login2faAuthResponseModel.authResponseModel)
        }
    }

    override fun onTeamLoginSuccess(model: AuthResponseModel) {
        presenterScope.launch {
            launchContinueReLogin(model)
        }
    }

    /**
     * Routes the interactor's save request to its legacy login path.
     */
    override fun saveCredentials(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch {
            loginInteractor.loginLegacy(credentials)
        }
    }

    override fun onKeyStorageReady() {
        presenterScope.launch {
            // The steps run in this order: the bytes are zeroed only now because the key login
            // needed them, then sessions are disconnected, the stored flag and master password
            // hash are cleared, and sync starts before the flow finishes with success.
            viewState.hideProgressDialog()

            clearPasswordBytes()

            sessionManagerWrapper.disconnectAll()

            // Removes the stored unauthorized_request entry before sync restarts.
            preferences.edit().remove("unauthorized_request").apply()

            AppSettings.getInstance().setMasterPasswordHash(null)
            App.getInstance().syncServiceHelper.startProfileAndBulkSync()
            viewState.finishFlowWithSuccess()
        }
    }

    override fun onError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showPasswordFieldError(message)
        }
    }

    override fun showError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // The view receives, along with the error, whether a local password is set.
            viewState.showIncorrectPasswordError(isLocalPasswordSet())
        }
    }

    override fun showInfoMessage(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showPasswordFieldError(message)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    /**
     * Runs once per presenter: it tracks the screen, enables background sync, and switches the
     * view to SSO mode when a local password exists.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        presenterScope.launch {
            AnalyticsTracker.getInstance().trackScreenOpened()
            setBackgroundSyncEnabled()
            viewState.initView()
            if (isLocalPasswordSet()) {
                viewState.prepareViewForSSO()
            }
        }
    }

    /**
     * Runs on every attach, so a recreated view gets the email filled in again.
     */
    override fun attachView(view: LoginView?) {
        super.attachView(view)
        presenterScope.launch {
            viewState.updateEmailField(email)
        }
    }

    fun onPasswordEntered(password: ByteArray) {
        presenterScope.launch {
            // Keeps the reference as is; a later entry replaces the old array without zeroing it.
            passwordBytes = password
        }
    }

    override fun onSrpInitFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // Turns the bytes into a String with the platform default charset and hands it, with
            // the email, to the two-factor screen.
            viewState.showRequireTwoFactorVerificationScreen(email, String(passwordBytes))
        }
    }

    override fun onLoginSuccess(model: AuthResponseModel) {
        presenterScope.launch {
            launchContinueReLogin(model)
        }
    }

    /**
     * The code may be null and is forwarded unchanged.
     */
    override fun showHttpError(code: Int?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showLoginIsBlocked(code)
        }
    }

    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // Shows the error model's toString text in the password field.
            viewState.showPasswordFieldError(error.toString())
        }
    }

    override fun showLocalizedError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // Only a generic network error appears; the details text is not passed on.
            viewState.showNetworkError()
        }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // Any unknown-error message is shown in the scheduled-for-deletion dialog.
            viewState.showUserScheduledToDeleteDialog(message)
        }
    }

    companion object
}
