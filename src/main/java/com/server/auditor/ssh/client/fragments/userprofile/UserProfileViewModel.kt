/*
 * Backs a user profile screen: init builds a UserAccountInteractorImpl, a SyncSettingsPresenter
 * and a SubscriptionPlanMapper and passes this view model to each as its callback. Clicks and
 * reported states become calls on the MainView given to setListener, so setListener must run
 * before any handler that touches the view. Subscription handlers read the SubscriptionManager
 * currently held in subscriptionManagerLiveData. Sync work goes through the app's sync service
 * helper: selectAll registers this as a listener and onCleared removes it.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.BillingPresenter
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl
import com.server.auditor.ssh.client.auth.MainView
import com.server.auditor.ssh.client.auth.SessionViewModel
import com.server.auditor.ssh.client.billing.SubscriptionManager
import com.server.auditor.ssh.client.models.AccountStatus
import com.server.auditor.ssh.client.subscription.SubscriptionPlanMapper
import com.server.auditor.ssh.client.subscription.SyncSettingsPresenter
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.DateUtils
import com.server.auditor.ssh.client.utils.DialogUtils
import kotlinx.coroutines.launch

class UserProfileViewModel : ViewModel(), SyncCallbackResultReceiver, SessionViewModel,
    BillingPresenter.Callback, SyncSettingsPresenter.SyncSettingsView, SubscriptionPlanMapper.PlanCallback {

    companion object

    private val profileRepository: BillingPresenter
    private val subscriptionBilling: SyncSettingsPresenter
    private val subscriptionRestorer: SubscriptionPlanMapper

    /**
     * Nothing in this class assigns a value, so each subscription handler reads whatever manager
     * is current when it runs. The null case differs by handler: most do nothing, but
     * onSubscribeButtonsShown restarts the app.
     */
    val subscriptionManagerLiveData = MutableLiveData<SubscriptionManager>()

    /**
     * Assigned only through setListener; every callback that touches the view throws
     * UninitializedPropertyAccessException if it runs before that call.
     */
    private lateinit var view: MainView

    init {
        val profileRepository =
            AppSettings.getInstance().insensitiveKeyValueRepository
        val vault = AppSettings.getInstance().keyValueStorage
        val screenDrawer: AppSettings = AppSettings.getInstance()
        // The this. qualifier is required because the local val of the same name shadows the
        // field. The interactor receives the insensitive repository, the key-value storage and the
        // settings instance, all read from the AppSettings singleton.
        this.profileRepository =
            UserAccountInteractorImpl(profileRepository, vault, screenDrawer, this)
        val screenDrawer2: AppSettings = AppSettings.getInstance()
        val preferences =
            AppSettings.getInstance().insensitiveKeyValueRepository
        subscriptionBilling =
            SyncSettingsPresenter(screenDrawer2, preferences, this)
        // The mapper is built with this view model as its PlanCallback.
        // onRestoreSubscriptionClicked is the only caller in this class.
        subscriptionRestorer = SubscriptionPlanMapper(this)
    }

    override fun onReloadAllClicked() {
        // Launched in viewModelScope, so the routing stops when the view model is cleared.
        viewModelScope.launch {
            subscriptionBilling.routeByAccountState()
        }
    }

    override fun onCleared() {
        // Undoes the addListener in selectAll, so the sync helper no longer calls back into a
        // cleared view model.
        App.getInstance().getSyncServiceHelper().removeListener(this)
    }

    override fun onReloadConfirmed(enabled: Boolean) {
        // The flag is passed through unchanged. onSyncKeysEnabled is the one caller here, and it
        // always passes false.
        App.getInstance().getSyncServiceHelper().reloadAllData(enabled)
    }

    override fun onSignedIn() {
        view.showEmptyView()
    }

    override fun connect() {
        // The four routing checks always run in this fixed order on every connect.
        subscriptionBilling.routeByLockState()
        subscriptionBilling.routeByLoginState()
        subscriptionBilling.routeTwoFactor()
        subscriptionBilling.routeByOnboardingState()
    }

    fun refreshList() {
        // Refreshing only restarts the interactor's listening; it does no separate reload.
        onResume()
    }

    override fun onManageTeamPlanClicked() {
        // Same control reset as onBillingFlagChanged, followed by the idle notification.
        view.setSyncEnabled(false)
        view.setRefreshing(false)
        view.setVisible(false)
        subscriptionBilling.onSyncIdle()
    }

    override fun onAccountMissing() {
        view.showPage(105)
    }

    override fun onReloadCheckboxChecked() {
        viewModelScope.launch {
            subscriptionBilling.routeBySyncKeysSetting()
        }
    }

    override fun onSyncKeysEnabled() {
        onReloadConfirmed(false)
    }

    override fun selectAll() {
        // Registers this as a listener once, however often the screen resumes; onCleared removes it.
        App.getInstance().getSyncServiceHelper().removeListener(this)
        App.getInstance().getSyncServiceHelper().addListener(this)
        subscriptionBilling.publishSyncProgress()
    }

    /**
     * A purchase starts only when the manager is ready, holds no purchase token and has a monthly
     * product id. If a token exists, the active-subscription view is shown instead. A ready
     * manager with no token and no monthly id does nothing.
     */
    override fun onMonthlySubscriptionClicked() {
        val subscriptionManager = subscriptionManagerLiveData.value
        if (subscriptionManager != null && subscriptionManager.isReady()) {
            if (TextUtils.isEmpty(subscriptionManager.getPurchaseToken()) &&
                !TextUtils.isEmpty(subscriptionManager.getProductId("monthly"))
            ) {
                subscriptionManager.purchase("monthly")
            } else if (!TextUtils.isEmpty(subscriptionManager.getPurchaseToken())) {
                view.showActiveSubscription()
            }
        }
    }

    /**
     * Unlike the monthly handler, the active-subscription branch here does not require isReady. A
     * manager that is not ready but holds a token still shows the active subscription.
     */
    override fun onYearlySubscriptionClicked() {
        val subscriptionManager = subscriptionManagerLiveData.value
        if (subscriptionManager != null && subscriptionManager.isReady() &&
            TextUtils.isEmpty(subscriptionManager.getPurchaseToken()) &&
            !TextUtils.isEmpty(subscriptionManager.getProductId("yearly"))
        ) {
            subscriptionManager.purchase("yearly")
        } else if (subscriptionManager != null &&
            !TextUtils.isEmpty(subscriptionManager.getPurchaseToken())
        ) {
            view.showActiveSubscription()
        }
    }

    /**
     * The buy path needs both a non-empty purchase token and a non-empty sku, which means an
     * earlier purchase exists. The value "old" goes to purchaseOldPlan. Any other period is used
     * as the product key, so "yearly" leads to purchase("yearly"). If either value is missing, the
     * buttons are re-enabled with loading set to true. A null manager does nothing.
     */
    override fun onPlanResolved(subscriptionPeriod: String) {
        val subscriptionManager = subscriptionManagerLiveData.value
        subscriptionManager?.let {
            val purchaseToken = it.getPurchaseToken()
            val sku = it.getSku()

            if (!TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(sku)) {
                if (subscriptionPeriod == "old") {
                    it.purchaseOldPlan()
                } else {
                    it.purchase(subscriptionPeriod)
                }
            } else {
                view.enableButtons()
                view.setLoading(true)
            }
        }
    }

    override fun setListener(userProfileScreenView: MainView) {
        this.view = userProfileScreenView
    }

    override fun showTrialPromo() {
        view.hideDialog()
    }

    override fun getUserAccount(): LiveData<AccountStatus> {
        // Returns the interactor's LiveData directly, so observers see the interactor's updates.
        return profileRepository.getAccount()
    }

    override fun onPasscodeSet() {
        view.hideDialog()
    }

    override fun onTeamTrialExpiredManagePlanClicked() {
        // Logged-in users navigate back. Everyone else gets the page selected by the fixed code.
        if (AppSettings.getInstance().isLoggedIn()) {
            view.navigateBack()
        } else {
            view.showPage(108)
        }
    }

    override fun onLinkToAccountClicked() {
        // Account management opens only for logged-in users. Otherwise a page is shown by its
        // fixed code.
        if (AppSettings.getInstance().isLoggedIn()) {
            view.openAccountManagement()
        } else {
            view.showPage(114)
        }
    }

    override fun onSubscribeButtonsShown() {
        val subscriptionManager = subscriptionManagerLiveData.value
        // showSuccess runs whenever a manager exists. The price confirmation runs only when a
        // yearly product id exists, using the monthly and yearly prices and the save title the
        // manager computes from them.
        if (subscriptionManager != null) {
            if (!TextUtils.isEmpty(subscriptionManager.getProductId("yearly"))) {
                val monthPrice = subscriptionManager
                    .getPrice("monthly")
                val yearPrice = subscriptionManager
                    .getPrice("yearly")
                val saveTitle = subscriptionManager.getSaveTitle(monthPrice, yearPrice)
                view.showConfirmation(monthPrice, yearPrice, saveTitle)
            }
            view.showSuccess()
        } else {
            view.restartApp()
        }
    }

    override fun onPasscodeNotSet() {
        view.hideDialog()
    }

    override fun onVerifyEmailClicked() {
        view.showInfo()
    }

    override fun onChangeUsernameClicked() {
        view.disableButtons()
    }

    /**
     * Three cases, checked in order. While a sync runs, only the message changes. An empty
     * lastTime shows the no-sync text and makes the controls visible. Any other time is formatted
     * into the last-sync text, and sync and refreshing are enabled too.
     */
    override fun onLastSyncReported(inProgress: Boolean, lastTime: String) {
        val context = TermiusApplication.getTermiusAppContext()
        if (inProgress) {
            view.showMessage(context.getString(R.string.sync_in_prog))
        } else if (TextUtils.isEmpty(lastTime)) {
            view.showMessage(context.getString(R.string.no_sync))
            view.setVisible(true)
        } else {
            view.showMessage(
                String.format(context.getString(R.string.last_sync), DateUtils.formatSyncTime(lastTime))
            )
            view.setSyncEnabled(true)
            view.setRefreshing(true)
            view.setVisible(true)
        }
    }

    override fun onTwoFactorClicked() {
        // A missing key reads as false, so an unset flag opens the enable screen.
        if (AppSettings.getInstance().insensitiveKeyValueRepository
                .getBoolean("settingsTwoFactorEnabled", false)
        ) {
            view.showDisableTwoFactorScreen()
        } else {
            view.showEnableTwoFactorScreen()
        }
    }

    override fun onOnboardingRequired() {
        showChangePasswordButton()
    }

    override fun onFeatureTourRequired() {
        showChangePassphraseButton()
    }

    private fun showChangePassphraseButton() {
        // The passphrase button text is shown through showError, the same way
        // showChangePasswordButton shows its text.
        val context = TermiusApplication.getTermiusAppContext()
        val promptMessage = context.getString(R.string.change_passphrase_btn)
        view.showError(promptMessage)
    }

    private fun showChangePasswordButton() {
        val context = TermiusApplication.getTermiusAppContext()
        val promptMessage = context.getString(R.string.change_password_btn)
        view.showError(promptMessage)
    }

    override fun onAccountReady() {
        view.showNetworkError()
    }

    override fun onBillingFlagChanged(saving: Boolean) {
        // Disables and hides the sync controls before passing the flag to notifyLastSync.
        // onLastSyncReported can then turn them back on.
        view.setSyncEnabled(false)
        view.setRefreshing(false)
        view.setVisible(false)
        subscriptionBilling.notifyLastSync(saving)
    }

    override fun onLogoutClicked() {
        view.showDialogProgress()
    }

    override fun onResume() {
        profileRepository.startListening()
    }

    override fun onImportAwsClicked() {
        view.openSettings()
    }

    override fun onPremiumMissing() {
        view.showDialog()
    }

    override fun onCreate() {
        view.openHelp()
    }

    override fun onLoginRequired() {
        view.openPurchaseScreen()
    }

    override fun onThemeModeReported(themeMode: Int) {
        // Only 0 and 1 have their own colour pairs; any other value, such as 2 or -1, falls back
        // to white with white_4.
        when (themeMode) {
            0 -> view.setColors(R.color.palette_dark_grey_1, R.color.palette_light_grey_2)
            1 -> view.setColors(R.color.palette_white, R.color.palette_light_grey_2)
            else -> view.setColors(R.color.palette_white, R.color.palette_white_4)
        }
    }

    override fun onChangePasswordClicked() {
        // Runs on viewModelScope, so it is skipped once the view model has been cleared.
        viewModelScope.launch {
            view.hideProgress()
        }
    }

    override fun onRestoreSubscriptionClicked() {
        // Loading is switched off even when the manager is null, in which case no plan is
        // reported.
        view.setLoading(false)
        val subscriptionManager = subscriptionManagerLiveData.value
        subscriptionManager?.let {
            val sku = it.getSku()
            viewModelScope.launch {
                // The sku is read before launching, so the mapper gets the value from the moment
                // of the click.
                subscriptionRestorer.reportPlanType(sku)
            }
        }
    }

    override fun onTwoFactorDisabled() {
        view.refreshList()
    }

    override fun onTwoFactorRequired() {
        view.dismissDialog()
    }

    override fun showContent() {
        subscriptionBilling.routeByPremiumState()
    }

    override fun onServiceCallback(resultCode: Int, data: Bundle) {
        // A missing action key reads as an empty string, so it never matches. The resultCode is
        // ignored.
        val action = data.getString("bundle_action", "")
        if ("action_logout" == action) {
            view.logout()
        }
    }

    override fun onCreateView() {
        // Theme handling starts here, so the colours depend on onThemeModeReported.
        subscriptionBilling.reportThemeMode()
    }

    override fun onSyncFinished() {
        subscriptionBilling.notifySyncInProgress()
    }

    override fun onSyncInProgressChanged(inProgress: Boolean) {
        // Reloads the user profile only when the check succeeds and no sync is running.
        DialogUtils.showConfirmDialog { exists: Boolean ->
            if (exists && !inProgress) {
                App.getInstance().getSyncServiceHelper().getUserProfile()
            }
        }
    }

    override fun onSyncKeysDisabled() {
        subscriptionBilling.enableSyncKeysAndPasswords()
    }

    override fun onSyncNowClicked() {
        // The controls are reset before the checks, so they stay hidden even when no sync starts.
        view.setRefreshing(false)
        view.setSyncEnabled(false)
        view.setVisible(false)
        val syncInProgress = AppSettings.getInstance().syncInProgress
        // A sync starts only when the flag's value is exactly false. A null value is treated like
        // a running sync, and nothing happens.
        if (syncInProgress.value != null && !syncInProgress.value!!) {
            if (AppSettings.getInstance().isLoggedIn()) {
                App.getInstance().getSyncServiceHelper().startProfileAndBulkSync()
            } else {
                // Logged-out users get the same page code that onAccountMissing uses.
                view.showPage(105)
            }
        }
    }

    override fun onPremiumActive() {
        view.hideKeyboard()
    }

    override fun onManageTeamSubscriptionClicked() {
        // The session is cleared before the retry view is shown.
        view.clearSession()
        view.showRetry()
    }
}
