/*
 * Runs a multi-screen passphrase and encryption setup flow on top of a ScreenStack router, acting
 * both as the presenter the screens call and as the callback target of four interactors (HIBP
 * checking, code resending, passphrase migration and setup checking). Each screen registers
 * through an attach method that first clears every held view reference, so interactor callbacks
 * reach only the screen currently attached, through nullable fields. A shared StateData keeps the
 * encoded passphrase bytes, the entered code and a strength flag. UI events update that state, and
 * long-running work is launched in viewModelScope with one Job kept per kind, so a new request
 * cancels the older one. showMainScreen has to run before any other handler, because mainView is
 * lateinit and every router call is made against it.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.repositories.DbAdapters
import com.server.auditor.ssh.client.app.repositories.KeyValueCredentials
import com.server.auditor.ssh.client.app.repositories.AccountRepository
import com.server.auditor.ssh.client.app.repositories.ApiSyncRepository
import com.server.auditor.ssh.client.app.repositories.ReportingPreferences
import com.server.auditor.ssh.client.repositories.SyncRepository
import com.server.auditor.ssh.client.app.interactor.HibpChecker
import com.server.auditor.ssh.client.app.interactor.PasswordInteractor
import com.server.auditor.ssh.client.app.interactor.ResendInteractor
import com.server.auditor.ssh.client.app.interactor.SetupInteractor
import com.server.auditor.ssh.client.crypto.KeyProvider
import com.server.auditor.ssh.client.crypto.strength.PasswordStrengthEvaluator
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepo
import com.server.auditor.ssh.client.repositories.FetchKeySetApiRepository
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.PassphraseExplanationArgs
import com.server.auditor.ssh.client.repositories.SyncServiceWaiter
import com.server.auditor.ssh.client.repositories.SyncStatusRepository
import com.server.auditor.ssh.client.repositories.auth.LocalKeyRepository
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.repositories.storage.InsensitiveKeyValueStore
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Implements CryptoPresenter and the four interactor Callback interfaces, so each interactor built
 * below is given `this` and reports back into this same instance. Callbacks that arrive after
 * their screen has been replaced hit null view fields and change nothing on screen, though they
 * may still update flags such as isMigrating.
 */
class NewCryptoViewModel : ViewModel(), CryptoPresenter, HibpChecker.Callback, ResendInteractor.Callback, PasswordInteractor.Callback, SetupInteractor.Callback {

    /**
     * Holds the navigation stack; every navigation method here passes mainView as the host on
     * which the screen change is applied.
     */
    private val router = ScreenStack()
    /**
     * Used only for the "shown" events logged when the recovery, code, stale items and password
     * screens attach.
     */
    private val analytics = PassphraseExplanationArgs(AnalyticsTracker.getInstance())

    /**
     * Read only for isHibpEnabled, which decides whether screen titles and hints are overwritten
     * and whether warnings are reworded. The HIBP checker below gets its own
     * LocalSettingsRepository over the same AppSettings singleton.
     */
    private val settings = LocalSettingsRepository(AppSettings.getInstance())
    /**
     * Reports through the Callback methods of this class. checkPassword and updatePassword are
     * both run inside codeJob, so starting one cancels a pending run of the other.
     */
    private val hibpInteractor = HibpChecker(
            this,
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            LocalSettingsRepository(AppSettings.getInstance())
    )
    /**
     * resend runs when the password screen attaches and on onResendClicked. notifyResult receives
     * -1 from the unexpected, detailed and network migration failures, 1 when the code expired and
     * 0 when the code was invalid.
     */
    private val resendInteractor = ResendInteractor(
            this,
            ApiSyncRepository(
                    ServiceLocator.INSTANCE.getApiKeyHolder(),
                    ServiceLocator.INSTANCE.getBackgroundExecutor(),
                    ServiceLocator.INSTANCE.getGson()
            ),
            SyncRepository(ServiceLocator.INSTANCE.getBackgroundScope())
    )
    /**
     * Gets the step from showMainScreen. Its two entry points, continueWithPassword and
     * migratePassword, each run under their own Job and receive the launching coroutine scope.
     */
    private val passwordInteractor = PasswordInteractor(
            this,
            AuthPreferences(),
            ServiceLocator.INSTANCE.getHostSyncProvider(),
            KeyValueCredentials(AppSettings.getInstance().keyValueStorage, AppSettings.getInstance()),
            ServiceLocator.INSTANCE.getGroupRepository(),
            ServiceLocator.INSTANCE.getTagRepository(),
            ServiceLocator.INSTANCE.getKeyCacheHolder(),
            ServiceLocator.INSTANCE.getSettingsRepository(),
            ServiceLocator.INSTANCE.getTeamRepository(),
            ServiceLocator.INSTANCE.getIdentityHolder(),
            DbAdapters(
                    Dispatchers.IO,
                    App.getInstance().groupDBAdapter,
                    App.getInstance().hostDBAdapter,
                    App.getInstance().sshConfigDBAdapter,
                    App.getInstance().telnetConfigDBAdapter,
                    App.getInstance().identityDBAdapter,
                    App.getInstance().sshKeyDBAdapter,
                    App.getInstance().proxyDBAdapter,
                    App.getInstance().snippetDBAdapter,
                    App.getInstance().portKnockingDBAdapter,
                    App.getInstance().pfRulesDBAdapter,
                    App.getInstance().tagDBAdapter,
                    App.getInstance().knownHostsDBAdapter
            ),
            FullSyncWaiter(App.getInstance().syncServiceHelper),
            ClearRemoteHistoryRepo(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()),
            SyncStatusRepository(App.getInstance().syncServiceHelper),
            SyncRepository(ServiceLocator.INSTANCE.getBackgroundScope()),
            ServiceLocator.INSTANCE.getHostHolder(),
            KeyProvider(),
            CrashReporter.INSTANCE,
            ReportingPreferences(AppSettings.getInstance())
    )
    /**
     * checkSetup is started only through runCheckingSetup, and onRetryClicked and onSyncStarted
     * are what call that.
     */
    private val setupInteractor = SetupInteractor(
            this,
            AccountRepository(
                    ServiceLocator.INSTANCE.getApiKeyHolder(),
                    ServiceLocator.INSTANCE.getBackgroundExecutor()
            ),
            InsensitiveKeyValueStore(AppSettings.getInstance().insensitiveKeyValueRepository),
            LocalKeyRepository(AppSettings.getInstance().insensitiveKeyValueRepository),
            FullSyncWaiter(App.getInstance().syncServiceHelper),
            SyncServiceWaiter(App.getInstance().syncServiceHelper),
            FetchKeySetApiRepository(
                    ServiceLocator.INSTANCE.getApiKeyHolder(),
                    ServiceLocator.INSTANCE.getBackgroundExecutor()
            ),
            PasswordStrengthEvaluator(AppSettings.getInstance())
    )

    /**
     * Set only in showMainScreen; any handler that navigates or calls mainView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: CryptoPresenter.MainView
    /**
     * Shared input state for the passphrase screens. onResetPasswordClick and
     * onEncodedPasswordChanged zero the old byte array before replacing it, while the other resets
     * just assign a fresh empty array.
     */
    private val passwordState = StateData()
    /**
     * Written by showStaleObjects and read when the stale items screen attaches; both lists keep
     * their values until the next showStaleObjects call.
     */
    private var staleDevices: List<StaleDeviceObject> = emptyList()
    private var staleMembers: List<StaleMemberObject> = emptyList()

    /**
     * Field names and their interface types differ: updateView holds an ErrorView,
     * devicesToUpdateView a ConfirmView, verificationView an OopsErrorView, passwordSetupView a
     * StaleItemsView and tutorialView an OfflineErrorView. Go by the type when tracing which
     * screen a call reaches.
     */
    private var updateView: CryptoPresenter.ErrorView? = null
    private var devicesToUpdateView: CryptoPresenter.ConfirmView? = null
    private var verificationView: CryptoPresenter.OopsErrorView? = null
    private var passwordSetupView: CryptoPresenter.StaleItemsView? = null
    private var tutorialView: CryptoPresenter.OfflineErrorView? = null

    /**
     * passwordView (a RecoveryView) receives the migration-failure callbacks. forgotPasswordView
     * (a PasswordView) receives the strength, HIBP, code and new-passphrase callbacks.
     */
    private var passwordView: CryptoPresenter.RecoveryView? = null
    private var forgotPasswordView: CryptoPresenter.PasswordView? = null

    /**
     * Each of these four is cancelled before it is relaunched, so at most one coroutine of each
     * kind runs. The resend, notifyResult and delayed launches are not tracked and end only with
     * viewModelScope.
     */
    private var newPasswordJob: Job? = null
    private var continuePasswordJob: Job? = null
    private var checkSetupJob: Job? = null
    private var codeJob: Job? = null

    /**
     * isMigrating is set by showForgotPasswordHints and onEnablingNewCrypto and cleared by the
     * failure callbacks and onResetPasswordClick. isPasswordForgotten is only ever set to true, in
     * onResetPasswordClick. Both are read only in onNextClicked.
     */
    private var isMigrating = false
    private var isPasswordForgotten = false

    /**
     * Set by the attach methods: ErrorView sets isMainView, StaleItemsView sets
     * isVerificationView, and OfflineErrorView and OopsErrorView set isCodeView.
     * attachRecoveryView and onRetryClicked clear all three. onNextClicked uses them to choose
     * where to navigate.
     */
    private var isMainView = false
    private var isVerificationView = false
    private var isCodeView = false

    /**
     * Called first in every attach method, so right after an attach at most one of these fields is
     * non-null. The flags and passwordState are left untouched here.
     */
    private fun resetViews() {
        updateView = null
        devicesToUpdateView = null
        verificationView = null
        passwordSetupView = null
        tutorialView = null
        passwordView = null
        forgotPasswordView = null
    }

    /**
     * Clears the views, stores the host and passes the step on before any navigation. When the
     * router consumes the call as a back navigation, the stack and passwordState are kept.
     * Otherwise the passphrase and code are wiped and the flow starts again at WelcomeScreen.
     */
    override fun showMainScreen(view: CryptoPresenter.MainView, step: Int) {
        resetViews()
        mainView = view
        passwordInteractor.setStep(step)
        if (!router.handleBack(view)) {
            passwordState.encodedPassword = ByteArray(0)
            passwordState.code = ""
            updateView = null
            passwordView = null
            forgotPasswordView = null
            router.pushScreen(mainView, CryptoScreen.WelcomeScreen.INSTANCE)
        }
    }

    /**
     * Checked in priority order: the error screen exits the flow, the stale items screen resets to
     * the root, and a code-type screen or a state that is neither migrating nor forgotten goes
     * back. A forgotten passphrase dismisses the flow. Example: isMigrating true,
     * isPasswordForgotten false and no screen flag set means every branch fails and nothing
     * happens.
     */
    override fun onNextClicked() {
        if (isMainView) {
            router.exitFlow(mainView)
        } else if (isVerificationView) {
            router.resetToRoot(mainView)
        } else if (isCodeView || (!isMigrating && !isPasswordForgotten)) {
            router.goBack(mainView)
        } else if (isPasswordForgotten) {
            router.dismissFlow(mainView)
        }
    }

    /**
     * Only drops the error view and its flag; no navigation happens here.
     */
    override fun onCancelClicked() {
        updateView = null
        isMainView = false
    }

    /**
     * Drops the passphrase reference without zeroing it, clears the code and pops one screen.
     */
    override fun onLogoutClicked() {
        passwordState.encodedPassword = ByteArray(0)
        passwordState.code = ""
        forgotPasswordView = null
        router.goBack(mainView)
    }

    /**
     * Pushes DetailsScreen and clears all three screen flags before the setup check starts, so
     * results from checkSetup navigate from that screen.
     */
    override fun onRetryClicked() {
        updateView = null
        forgotPasswordView = null
        router.pushScreen(mainView, CryptoScreen.DetailsScreen.INSTANCE)
        isMainView = false
        isVerificationView = false
        isCodeView = false
        runCheckingSetup()
    }

    /**
     * Reached from an interactor callback; it behaves exactly like a user retry.
     */
    override fun onSyncStarted() = onRetryClicked()

    /**
     * Swaps the current screen for OfflineErrorScreen, whose attach sets isCodeView.
     */
    override fun onForgotPasswordRequested() {
        router.replaceTopScreen(mainView, CryptoScreen.OfflineErrorScreen.INSTANCE)
    }

    // Recovery
    override fun attachRecoveryView(view: CryptoPresenter.RecoveryView) {
        // Clearing all three flags makes onNextClicked depend only on isMigrating and
        // isPasswordForgotten while this screen is up. The default titles are replaced only when
        // HIBP checking is enabled.
        analytics.logRecoveryShown()
        resetViews()
        forgotPasswordView = null
        isMainView = false
        isVerificationView = false
        isCodeView = false
        passwordView = view
        view.showContent()
        view.hideLoading()
        view.onSubmit()
        view.hideMessage()
        view.setEmail("")
        if (settings.isHibpEnabled) updatePassphraseTexts()
    }

    /**
     * Clears the migrating state so that onNextClicked can go back again, then shows the message
     * on the recovery screen.
     */
    override fun onForgotPasswordError(message: String) {
        isMigrating = false
        passwordView?.onSubmit()
        passwordView?.showDone()
        passwordView?.showError()
        passwordView?.showMessage(message)
    }

    /**
     * Only hides the loading indicator of the recovery screen; no state changes.
     */
    override fun clearPasswordHint() {
        passwordView?.hideLoading()
    }

    /**
     * Replaces the whole stack with AlreadyMigratedScreen as its root.
     */
    override fun onCloseClick() {
        router.setRootScreen(mainView, CryptoScreen.AlreadyMigratedScreen.INSTANCE)
    }

    /**
     * Each string is looked up through the application context; calls made while no recovery
     * screen is attached do nothing.
     */
    private fun updatePassphraseTexts() {
        passwordView?.setTitle(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_enter_encryption_passphrase_title))
        passwordView?.setSubtitle(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_enter_encryption_passphrase_subtitle))
        passwordView?.setForgotPassphraseButtonText(TermiusApplication.getTermiusAppContext().getString(R.string.forgot_passphrase))
        passwordView?.setPassphraseHint(TermiusApplication.getTermiusAppContext().getString(R.string.passphrase))
    }

    // Already Migrated
    override fun attachAlreadyMigratedView(view: CryptoPresenter.AlreadyMigratedView) {
        // No view reference is kept, so interactor callbacks never reach this screen.
        resetViews()
        view.showContent()
    }

    /**
     * Only shows loading on the host view; no navigation or interactor call happens here.
     */
    override fun onAlreadyMigratedLinkClicked() {
        mainView.showLoading()
    }

    // Code
    override fun attachCodeView(view: CryptoPresenter.CodeView) {
        // Like the already-migrated screen, this view is not stored, so it only reacts to its own
        // clicks.
        analytics.logCodeShown()
        resetViews()
        view.showContent()
    }

    /**
     * Closes the whole flow from the code screen through the host view.
     */
    override fun onDoneClicked() {
        router.dismissFlow(mainView)
    }

    // Offline Error
    override fun attachOfflineErrorView(view: CryptoPresenter.OfflineErrorView) {
        // Stored as tutorialView and marked as a code-type screen, so onNextClicked goes back one
        // screen from here.
        resetViews()
        tutorialView = view
        isMainView = false
        isVerificationView = false
        isCodeView = true
        view.showContent()
    }

    /**
     * Drops the passphrase reference without zeroing it and returns the stack to its root.
     */
    override fun onStartClicked() {
        passwordState.encodedPassword = ByteArray(0)
        passwordView = null
        router.resetToRoot(mainView)
    }

    /**
     * Wipes the passphrase bytes in place before dropping them, then marks the passphrase as
     * forgotten. From then on, with no screen flag set, onNextClicked dismisses the flow.
     */
    override fun onResetPasswordClick() {
        passwordState.encodedPassword.fill(0)
        passwordState.encodedPassword = ByteArray(0)
        isMigrating = false
        isPasswordForgotten = true
        router.pushScreen(mainView, CryptoScreen.ConfirmScreen.INSTANCE)
    }

    // Oops Error
    override fun attachOopsErrorView(view: CryptoPresenter.OopsErrorView) {
        // Uses the same flag settings as the offline error screen, so onNextClicked goes back one
        // screen.
        resetViews()
        verificationView = view
        isMainView = false
        isVerificationView = false
        isCodeView = true
        view.showContent()
    }

    // Error
    override fun attachErrorView(view: CryptoPresenter.ErrorView) {
        // The only attach that sets isMainView, which makes onNextClicked exit the whole flow.
        resetViews()
        updateView = view
        isMainView = true
        isVerificationView = false
        isCodeView = false
        view.showContent()
    }

    /**
     * Only detaches the recovery view; no navigation.
     */
    override fun onFinishClicked() {
        passwordView = null
    }

    /**
     * Stores both lists before navigating, so the stale items screen reads them when it attaches.
     * The top screen is replaced, not pushed.
     */
    fun showStaleObjects(devicesList: List<StaleDeviceObject>, membersList: List<StaleMemberObject>) {
        staleDevices = devicesList; staleMembers = membersList
        updateView = null
        forgotPasswordView = null
        router.replaceTopScreen(mainView, CryptoScreen.IntroScreen.INSTANCE)
    }

    /**
     * Replaces the top screen with SkipSetupScreen; onSkipClicked and onCancelSetupClick both end
     * up here.
     */
    fun goToMainScreen() {
        updateView = null
        forgotPasswordView = null
        router.replaceTopScreen(mainView, CryptoScreen.SkipSetupScreen.INSTANCE)
    }

    // Stale Items
    override fun attachStaleItemsView(view: CryptoPresenter.StaleItemsView) {
        // Each list is handled on its own: an empty one triggers the refresh or remove callback,
        // while a non-empty one is shown. Example: 2 stale devices and no members leads to
        // showStaleDevices, onStaleDone and then onRemoveStale.
        analytics.logStaleItemsShown()
        resetViews()
        passwordSetupView = view
        isMainView = false
        isVerificationView = true
        isCodeView = false
        view.showContent()
        if (staleDevices.isEmpty()) view.onRefreshStale() else {
            view.showStaleDevices(staleDevices)
            view.onStaleDone()
        }
        if (staleMembers.isEmpty()) view.onRemoveStale() else {
            view.showStaleMembers(staleMembers)
            view.showEmptyState()
        }
    }

    // Passwords
    override fun attachPasswordView(view: CryptoPresenter.PasswordView) {
        // Shows any code already entered and starts a resend at once, not tracked by a Job. The
        // default texts are replaced only when HIBP checking is enabled.
        analytics.logPasswordShown()
        resetViews()
        forgotPasswordView = view
        passwordView = null
        view.showContent()
        view.onCodeResent()
        view.setEmail("")
        view.showCode(passwordState.code)
        viewModelScope.launch { resendInteractor.resend(this) }
        if (settings.isHibpEnabled) updateForgotPasswordTexts()
    }

    /**
     * Reads each string from the application context; calls made while no password screen is
     * attached do nothing.
     */
    private fun updateForgotPasswordTexts() {
        forgotPasswordView?.setTitle(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_forgot_passphrase_title))
        forgotPasswordView?.setSubtitle(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_forgot_passphrase_subtitle))
        forgotPasswordView?.setStrengthBarLabel(TermiusApplication.getTermiusAppContext().getString(R.string.passphrase_strength_bar_label))
        forgotPasswordView?.setHibpCheckButtonText(TermiusApplication.getTermiusAppContext().getString(R.string.check_if_passphrase_was_exposed_in_data_breaches))
        forgotPasswordView?.setHibpCheckingText(TermiusApplication.getTermiusAppContext().getString(R.string.checking_if_passphrase_was_compromised))
        forgotPasswordView?.setPassphraseHint(TermiusApplication.getTermiusAppContext().getString(R.string.new_passphrase))
    }

    /**
     * Same sequence as onPasswordMigrationError except that it ends with onBack instead of onNext;
     * both clear isMigrating.
     */
    override fun onPasswordMigrationFailed() {
        isMigrating = false
        passwordView?.onSubmit()
        passwordView?.showDone()
        passwordView?.showError()
        passwordView?.showProgress()
        passwordView?.onRetry()
        passwordView?.onBack()
    }

    /**
     * Clears the passphrase and code and pushes RecoveryScreen.
     */
    override fun onBackClicked() {
        passwordState.encodedPassword = ByteArray(0)
        passwordState.code = ""
        forgotPasswordView = null
        router.pushScreen(mainView, CryptoScreen.RecoveryScreen.INSTANCE)
    }

    /**
     * Checks the passphrase as stored at the time of the click; a click that comes before the
     * previous check finishes cancels that check.
     */
    override fun onHibpCheckClick() {
        forgotPasswordView?.showCodeInput()
        codeJob?.cancel()
        codeJob = viewModelScope.launch { hibpInteractor.checkPassword(passwordState.encodedPassword) }
    }

    /**
     * Ends with onNext, unlike onPasswordMigrationFailed (onBack) and the message variant below
     * (showMessage).
     */
    override fun onPasswordMigrationError() {
        isMigrating = false
        passwordView?.onSubmit()
        passwordView?.showDone()
        passwordView?.showError()
        passwordView?.showProgress()
        passwordView?.onRetry()
        passwordView?.onNext()
    }

    /**
     * Marks the flow as migrating, so onNextClicked no longer falls back to goBack unless a
     * code-type screen is attached.
     */
    override fun showForgotPasswordHints() {
        isMigrating = true
        passwordView?.hideLoading()
        passwordView?.onAccept()
        passwordView?.reset()
        passwordView?.onShow()
        passwordView?.clearInput()
        passwordView?.hideProgress()
    }

    /**
     * Clears the three view references and swaps the top screen for CodeScreen. It is also called
     * 1500 ms after an empty stale list.
     */
    override fun onCodeSent() {
        updateView = null
        forgotPasswordView = null
        passwordView = null
        router.replaceTopScreen(mainView, CryptoScreen.CodeScreen.INSTANCE)
    }

    /**
     * Callers hand over a fresh array each time, because the array stored before is zeroed here.
     * An empty array resets the recovery view. While the password screen is attached, the HIBP
     * update is restarted with an empty list, cancelling any pending check.
     */
    override fun onEncodedPasswordChanged(encodedPassword: ByteArray) {
        val previous = passwordState.encodedPassword
        previous.fill(0)
        passwordState.encodedPassword = encodedPassword
        passwordView?.let { v -> if (encodedPassword.isEmpty()) v.reset() else v.showProgress() }
        passwordView?.hideLoading()
        forgotPasswordView?.showDialog()
        if (forgotPasswordView != null) {
            codeJob?.cancel()
            codeJob = viewModelScope.launch { hibpInteractor.updatePassword(encodedPassword, emptyList()) }
        }
    }

    /**
     * Marks the flow as migrating, then applies the full sequence of calls that sets the password
     * screen's "enabling" state and its title.
     */
    override fun onEnablingNewCrypto() {
        isMigrating = true
        forgotPasswordView?.showResendTimer()
        forgotPasswordView?.onEditPassword()
        forgotPasswordView?.showDialog()
        forgotPasswordView?.showCodeInput()
        forgotPasswordView?.onCodeResent()
        forgotPasswordView?.onHidePassword()
        forgotPasswordView?.onPasswordValid()
        forgotPasswordView?.enableSubmit()
        forgotPasswordView?.onSubmitCode()
        forgotPasswordView?.onSkip()
        forgotPasswordView?.setTitleText(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_enabling_new_crypto))
    }

    /**
     * Both the error clearing and the earlier onEncodedPasswordChanged use showDialog on the
     * password screen.
     */
    override fun clearErrors() {
        forgotPasswordView?.showDialog()
    }

    /**
     * showRetryState adds onResendCode to these same two calls.
     */
    override fun showLoadingState() {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.onConfirmClicked()
    }

    override fun showRetryState() {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.onConfirmClicked()
        forgotPasswordView?.onResendCode()
    }

    override fun showSuccessState() {
        forgotPasswordView?.hideKeyboard()
        forgotPasswordView?.onResendCode()
    }

    /**
     * Reworded generic error shown when the HIBP check fails, followed by the same reset calls
     * used for an empty suggestion list.
     */
    override fun showHibpError() {
        forgotPasswordView?.showPasswordWarning(TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong))
        forgotPasswordView?.onSubmitCode()
        forgotPasswordView?.onSkip()
        forgotPasswordView?.showStrengthHint()
        forgotPasswordView?.showCodeInput()
        forgotPasswordView?.onResetPassword()
    }

    /**
     * At most two suggestions are used. Example: ["a", "b", "c"] gives showPasswordError("a") and
     * showHint("b"), and "c" is ignored. An empty list takes the same onSubmitCode and onSkip path
     * as a cleared warning.
     */
    override fun showPasswordSuggestions(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            forgotPasswordView?.onSubmitCode()
            forgotPasswordView?.onSkip()
        } else {
            forgotPasswordView?.showPasswordError(suggestion[0])
            if (suggestion.size > 1) forgotPasswordView?.showHint(suggestion[1])
        }
    }

    /**
     * Uses the fixed network error string; showNetworkErrorMessage shows a caller-supplied message
     * the same way.
     */
    override fun showNetworkError() {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.showSendingError(TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_network_error))
        forgotPasswordView?.onResendCode()
    }

    /**
     * Clears the entered passphrase and shows the count of wrong attempts.
     */
    override fun showErrorCount(errors: Int) {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.showWrongCodeAttempts(errors)
    }

    override fun showNewPasswordError() {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.onShowHelp()
        forgotPasswordView?.onResendCode()
    }

    /**
     * Passes the zxcvbn Strength straight to the screen; whether the passphrase counts as strong
     * enough comes only from onPasswordAccepted and onPasswordDismiss.
     */
    override fun onStrengthChanged(strength: Strength) {
        forgotPasswordView?.showStrength(strength)
    }

    override fun showPasswordHelp() {
        forgotPasswordView?.disableSubmit()
        forgotPasswordView?.onPasswordEntered()
    }

    override fun onRetryClick() {
        forgotPasswordView?.onCancel()
    }

    override fun showNetworkErrorMessage(message: String) {
        forgotPasswordView?.clearPassword()
        forgotPasswordView?.showSendingError(message)
        forgotPasswordView?.onResendCode()
    }

    /**
     * Submit stays disabled while the countdown is shown; re-enabling comes from other callbacks
     * such as updateContinueButton.
     */
    override fun showCodeTimer(countDownSeconds: Int) {
        forgotPasswordView?.disableSubmit()
        forgotPasswordView?.showCountdown(countDownSeconds)
    }

    /**
     * Sends the stored passphrase to the interactor; a repeated call cancels the run still in
     * progress.
     */
    override fun onContinueWithPassword() {
        continuePasswordJob?.cancel()
        continuePasswordJob = viewModelScope.launch { passwordInteractor.continueWithPassword(passwordState.encodedPassword, this) }
    }

    /**
     * Every new-passphrase failure clears isMigrating and runs the same three view calls. This one
     * ends with onNext and reports -1 to the resend interactor.
     */
    override fun onMigrationNewPasswordUnexpectedError() {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        forgotPasswordView?.onNext()
        viewModelScope.launch { resendInteractor.notifyResult(-1) }
    }

    /**
     * Same as the unexpected error, but it shows the details as a warning instead of calling
     * onNext.
     */
    override fun onMigrationNewPasswordDetailedError(details: String) {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        forgotPasswordView?.showWarning(details)
        viewModelScope.launch { resendInteractor.notifyResult(-1) }
    }

    /**
     * Does not notify the resend interactor, unlike the other migration failures.
     */
    override fun showMigrationError(message: String) {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        forgotPasswordView?.showWarning(message)
    }

    override fun hidePasswordError() {
        forgotPasswordView?.showResendTimer()
    }

    override fun onSkipClicked() {
        goToMainScreen()
    }

    /**
     * Both the code and the passphrase are read from passwordState inside the coroutine. A second
     * tap cancels the migration still in progress.
     */
    override fun onContinueWithNewPassword() {
        newPasswordJob?.cancel()
        newPasswordJob = viewModelScope.launch {
            passwordInteractor.migratePassword(
                    passwordState.code,
                    passwordState.encodedPassword,
                    this
            )
        }
    }

    override fun onHelpClick() {
        forgotPasswordView?.onSubmitPassword()
    }

    override fun clearPasswordError() {
        forgotPasswordView?.showStrengthHint()
    }

    /**
     * Marks the passphrase as not strong enough and recomputes the submit state.
     */
    override fun onPasswordDismiss() {
        passwordState.passwordIsStrengthEnough = false
        updateContinueButton()
    }

    override fun onCancelSetupClick() {
        goToMainScreen()
    }

    override fun hideErrors() {
        forgotPasswordView?.showCodeInput()
    }

    /**
     * An empty warning enables submit. Otherwise, with HIBP enabled, the word is reworded; for
     * example "Password is too short" becomes "passphrase is too short", since the replacement is
     * always lowercase.
     */
    override fun onPasswordWarning(warning: String) {
        if (warning.isNotEmpty()) {
            forgotPasswordView?.showPasswordWarning(
                    if (settings.isHibpEnabled) maskPasswordWords(warning) else warning
            )
        } else {
            forgotPasswordView?.enableSubmit()
        }
    }

    /**
     * With no stale devices, the confirm screen is animated and then the flow moves on. Both
     * delays start together, so onDecline fires about 700 ms before onCodeSent.
     * devicesToUpdateView is read after the delay and is null if another screen attached
     * meanwhile.
     */
    override fun onShowDevicesToUpdate(devicesList: List<StaleDeviceObject>) {
        if (devicesList.isEmpty()) {
            devicesToUpdateView?.onOpenLink()
            devicesToUpdateView?.onAcceptTerms()
            viewModelScope.launch { delay(800); devicesToUpdateView?.onDecline() }
            viewModelScope.launch { delay(1500); onCodeSent() }
        } else {
            // Members are passed as an empty list, so the stale items screen calls onRemoveStale.
            showStaleObjects(devicesList, listOf())
        }
    }

    /**
     * Reports 1 to the resend interactor, the only migration failure that sends a positive value.
     */
    override fun onMigrationNewPasswordFailedCodeExpired() {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        viewModelScope.launch { resendInteractor.notifyResult(1) }
    }

    /**
     * Moves on only when both lists are empty; a single stale member is enough to show the stale
     * items screen.
     */
    override fun onShowDevicesAndMembersToUpdate(devicesList: List<StaleDeviceObject>, membersList: List<StaleMemberObject>) {
        if (devicesList.isEmpty() && membersList.isEmpty()) {
            devicesToUpdateView?.onOpenLink()
            devicesToUpdateView?.onAcceptTerms()
            viewModelScope.launch { delay(800); devicesToUpdateView?.onDecline() }
            viewModelScope.launch { delay(1500); onCodeSent() }
        } else {
            showStaleObjects(devicesList, membersList)
        }
    }

    /**
     * onCodeChanged, onPasswordAccepted and onPasswordDismiss all recompute the submit state after
     * updating passwordState.
     */
    override fun onPasswordAccepted() {
        passwordState.passwordIsStrengthEnough = true
        updateContinueButton()
    }

    /**
     * Only forwards to onClose on the password screen.
     */
    override fun clearCodeError() {
        forgotPasswordView?.onClose()
    }

    /**
     * Stores the code, unlike onPasswordChanged, and recomputes the submit state.
     */
    override fun onCodeChanged(code: String) {
        passwordState.code = code
        updateContinueButton()
    }

    /**
     * All three must hold. Example: code "  " is blank, so onCodeResent is called even with a
     * strong non-empty passphrase. The encoded passphrase is only checked for being non-empty.
     */
    private fun updateContinueButton() {
        val isValidCode = passwordState.code.isNotBlank()
        val isValidPassword = passwordState.encodedPassword.isNotEmpty()
        val strongEnough = passwordState.passwordIsStrengthEnough
        if (isValidCode && isValidPassword && strongEnough)
            forgotPasswordView?.onResetPassword()
        else
            forgotPasswordView?.onCodeResent()
    }

    /**
     * Ends with onBack and reports -1 to the resend interactor.
     */
    override fun onMigrationNewPasswordNetworkError() {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        forgotPasswordView?.onBack()
        viewModelScope.launch { resendInteractor.notifyResult(-1) }
    }

    /**
     * Drops two view references and exits the whole flow through the router.
     */
    override fun onCloseClicked() {
        updateView = null
        forgotPasswordView = null
        router.exitFlow(mainView)
    }

    /**
     * Stops any running setup check before leaving, so its callbacks do not navigate after the
     * exit.
     */
    override fun startStaleCheck() {
        checkSetupJob?.cancel()
        router.exitFlow(mainView)
    }

    /**
     * A repeated call cancels the earlier check before starting a new one.
     */
    private fun runCheckingSetup() {
        checkSetupJob?.cancel()
        checkSetupJob = viewModelScope.launch { setupInteractor.checkSetup() }
    }

    // User-facing texts say "passphrase" instead of "password"
    private fun maskPasswordWords(s: String) = s.replace("password", "passphrase", ignoreCase = true)

    /**
     * Only forwards to the host view.
     */
    override fun onRefreshClicked() {
        mainView.showMessage()
    }

    /**
     * Uppercasing with Locale.ENGLISH keeps the result independent of the device locale; under a
     * Turkish locale, 'i' would become a dotted capital I. Example: " ab12 " becomes "AB12" and is
     * pushed back to the screen. Input that is already normalized causes no call. The value is not
     * stored here.
     */
    override fun onPasswordChanged(code: String) {
        val normalizedCode = code.trim().uppercase(Locale.ENGLISH)
        if (!TextUtils.equals(normalizedCode, code)) forgotPasswordView?.showNormalizedCode(normalizedCode)
    }

    /**
     * The stored confirm view is the one the delayed onDecline calls reach.
     */
    override fun attachConfirmView(view: CryptoPresenter.ConfirmView) {
        resetViews()
        devicesToUpdateView = view
        view.showContent()
    }

    /**
     * Only detaches the password view, so later callbacks no longer reach it.
     */
    override fun onContinueClicked() {
        forgotPasswordView = null
    }

    /**
     * Starts a resend that is not tracked by a Job, so repeated taps can run several at once.
     */
    override fun onResendClicked() {
        viewModelScope.launch { resendInteractor.resend(this) }
    }

    /**
     * Only forwards to onPositive on the password screen.
     */
    override fun onOkClicked() {
        forgotPasswordView?.onPositive()
    }

    /**
     * Reports 0 to the resend interactor, which sets this case apart from the expired code (1) and
     * the other failures (-1).
     */
    override fun onMigrationNewPasswordFailedCodeInvalid() {
        isMigrating = false
        forgotPasswordView?.onPasswordConfirmed()
        forgotPasswordView?.onSuccess()
        forgotPasswordView?.onShowPassword()
        viewModelScope.launch { resendInteractor.notifyResult(0) }
    }

    /**
     * Variant of the recovery-screen failure that ends by showing the given message.
     */
    override fun onPasswordMigrationError(message: String) {
        isMigrating = false
        passwordView?.onSubmit()
        passwordView?.showDone()
        passwordView?.showError()
        passwordView?.showProgress()
        passwordView?.onRetry()
        passwordView?.showMessage(message)
    }

    /**
     * Only forwards to onEditPassword on the password screen.
     */
    override fun hidePasswordWarning() {
        forgotPasswordView?.onEditPassword()
    }
}
