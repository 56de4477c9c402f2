/*
 * Runs the choose-plan screen: it builds the plan slides, header title and price texts, and turns
 * plan clicks into view commands. Most choices branch on expiredType, which onExpiredScreenType
 * stores, and on the isPaidFlow constructor flag. A click either subscribes at once, opens a
 * confirmation dialog, or starts a downgrade flow under a request code. onActivityResult later
 * matches that code to finish the screen or resume the monthly or yearly subscription. The helper
 * objects built in init run inside presenterScope coroutines and report back through this
 * presenter's callback methods.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.content.Intent
import android.content.SharedPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth.SubscriptionView
import com.server.auditor.ssh.client.crypto.FieldCrypter
import com.server.auditor.ssh.client.crypto.KeyProvider
import com.server.auditor.ssh.client.crypto.TrialInfoRepository
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.interactors.groups.TrialExpiryTracker
import com.server.auditor.ssh.client.interactors.team.FetchTeamMembersApiInteractor
import com.server.auditor.ssh.client.onboarding2.interactors.AccountUserTypeReader
import com.server.auditor.ssh.client.onboarding2.interactors.ExpiredScreenNotifier
import com.server.auditor.ssh.client.onboarding2.interactors.ExpiredScreenObserver
import com.server.auditor.ssh.client.onboarding2.interactors.TrialPromoMarker
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.sharing.TeamMembersCache
import com.server.auditor.ssh.client.repositories.sharing.TeamMembersRepository
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * isPaidFlow starts the expired_screen_type watcher, adds plan 0 to the slides, and picks the
 * header title. With no plan selected, it also decides whether showPlanSelection opens page 0 or
 * finishes with failure.
 */
class ChoosePlanPresenter(
    private val isPaidFlow: Boolean
) : MvpPresenter<SubscriptionView>(),
    ExpiredScreenNotifier.ExpiredScreenNotifyCallback,
    FetchTeamMembersApiInteractor.FetchTeamMembersCallback,
    TrialExpiryTracker.TrialExpiryCallback,
    AccountUserTypeReader.AccountUserTypeCallback,
    ExpiredScreenObserver.ExpiredScreenTypeCallback {

    /**
     * -1 means nothing is selected. showPlanSelection treats any value above 0 as a 1-based page,
     * so plan 2 opens page 1.
     */
    private var selectedPlan = -1
    private var viewAttached = true
    /**
     * These defaults are passed unchanged to updatePriceTexts in onFirstViewAttach, and no code in
     * this class reassigns them.
     */
    private var priceMonthly = "9.99"
    private var priceBasic = "4.99"
    private var priceYearly = "59.88"
    private var isInitialLaunch = true
    private val trialStatusApi: ExpiredScreenNotifier
    private val headerTitleUpdater: AccountUserTypeReader
    private val subscriptionUpdater: TrialPromoMarker
    private var priceYearlyOld = "83.88"
    /**
     * This stays null until onExpiredScreenType runs. While it is null, every string comparison
     * below fails, so clicks take the default paths.
     */
    private var expiredType: String? = null
    /**
     * This flag limits the plan-viewed analytics event to one send per presenter instance.
     */
    private var analyticsSent = false
    private val expiredScreenWatcher: ExpiredScreenObserver
    private val sharedGroupsLoader: TrialExpiryTracker
    private var currencySymbol = "$"
    private val teamMembersLoader: FetchTeamMembersApiInteractor
    /**
     * The field keeps a reference to the same lambda that startExpiredScreenChecker passes to
     * registerPreferenceListener.
     */
    private var preferencesListener: ((SharedPreferences, String) -> Unit)? = null

    /**
     * Only onMonthlyPlanClicked calls this, for TRIAL_TEAM_OWNER. Confirming leads to request
     * 5382, and an OK result for 5382 then calls subscribeMonthly.
     */
    private fun showSwitchToPremiumConfirm() {
        val title = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_premium_confirm)
        viewState.showSwitchToPremiumMonthlyConfirmation(
            title,
            message,
            { _, _ -> onPremiumSwitchConfirmed() },
            { _, _ -> onPurchaseDialogDismissed() }
        )
    }

    override fun onSubscriptionExpired() {
        viewState.showSharedGroupsFetchingNetworkError()
    }

    /**
     * This is called in onFirstViewAttach before the slides and header are built, which both read
     * expiredType.
     */
    private fun stopTrialTracker() {
        trialStatusApi.notifyExpiredScreenType()
    }

    /**
     * For TRIAL_TEAM_OWNER this starts request 5381, and an OK result for it marks the promo as
     * shown and finishes with success. Any other type marks the promo and finishes with failure.
     */
    private fun onConfirmSwitchToBasic() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
            viewState.finishWithFail()
        }
    }

    /**
     * Only onPremiumPlanClicked calls this. Confirming leads to request 5383, and an OK result for
     * 5383 then calls subscribeYearly.
     */
    private fun showPremiumConfirmDialog() {
        val title = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_premium_confirm)
        viewState.showSwitchToPremiumYearlyConfirmation(
            title,
            message,
            { _, _ -> onEnterpriseSwitchConfirmed() },
            { _, _ -> onPurchaseDialogDismissed() }
        )
    }

    /**
     * Owners get a dialog first, owners without members or shared groups go straight to request
     * 5382, and everyone else subscribes monthly at once.
     */
    fun onMonthlyPlanClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToPremiumConfirm()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5382)
        } else {
            viewState.subscribeMonthly()
        }
    }

    /**
     * This only swaps the purchase button for restore and does not close the screen.
     */
    fun onCloseClicked() {
        viewState.replacePurchaseToRestoreButton()
    }

    override fun onFailure() {
        viewState.showTeamMembersFetchingError()
    }

    fun trackPlanViewed(index: Int) {
        if (!analyticsSent) {
            analyticsSent = true
            AnalyticsTracker.getInstance().sendChoosePlanViewedEvent()
        }
    }

    private fun onBasicDialogDismissed() {}

    /**
     * launch returns at once, so finishWithSuccess does not wait for markTrialPromoShown to
     * complete.
     */
    fun onSubscriptionUpdated() {
        presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
        viewState.finishWithSuccess()
    }

    private fun onEnterpriseSwitchConfirmed() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5383)
        }
    }

    /**
     * Unlike the owner path, owners without members or shared groups skip the dialog and start
     * request 5381 directly.
     */
    fun onSwitchToBasicClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToBasicConfirm()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
            viewState.finishWithFail()
        }
    }

    /**
     * The two checks are independent, and any other user type leaves the header unchanged.
     */
    override fun onAccountUserType(userType: String) {
        if (userType == "GitHub student expired") {
            val text = TermiusApplication.getTermiusAppContext().getString(R.string.github_student_expired_choose_plan_to_continue_title)
            viewState.updateHeaderTitleText(text)
        }
        if (userType == "GitHub teacher expired") {
            val text = TermiusApplication.getTermiusAppContext().getString(R.string.github_teacher_expired_choose_plan_to_continue_title)
            viewState.updateHeaderTitleText(text)
        }
    }

    /**
     * Only the paid flow watches for the expired screen type being cleared.
     */
    fun onScreenShown() {
        if (isPaidFlow) {
            startExpiredScreenChecker()
        }
    }

    private fun onPurchaseDialogDismissed() {}

    fun onProductPurchased() {
        presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
        viewState.finishWithSuccess()
    }

    private fun onPremiumSwitchConfirmed() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5382)
        }
    }

    override fun showSharedGroups(sharedGroups: List<SharedGroup>) {
        viewState.updateSharedGroupsList(sharedGroups)
    }

    fun setSelectedPlan(plan: Int) {
        selectedPlan = plan
    }

    fun getSelectedPlan(): Int = selectedPlan

    /**
     * The call runs in presenterScope, and its outcome reaches the view through this presenter's
     * callback methods.
     */
    fun getMembersOfTeamList() {
        presenterScope.launch { teamMembersLoader.fetchTeamMembers() }
    }

    fun getSharedGroupsList() {
        presenterScope.launch { sharedGroupsLoader.fetchSharedGroups() }
    }

    override fun onMembersLoaded(teamMembers: List<TeamMember>) {
        viewState.updateTeamMembersList(teamMembers)
    }

    /**
     * The order of calls matters. showPlanOptions and refreshHeaderTitle see whatever expiredType
     * holds when they run, and the prices are pushed only after initViews.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.updateShowBasicPlan(isPaidFlow)
            stopTrialTracker()
            showPlanOptions()
            viewAttached = true
            viewState.initViews()
            viewState.initBillingHelper()
            refreshHeaderTitle(viewState)
            viewState.updatePriceTexts(currencySymbol, priceMonthly, priceBasic, priceYearly, priceYearlyOld)
        }
    }

    /**
     * A result of -1 is Android's RESULT_OK. For example, code 5382 with OK marks the promo and
     * calls subscribeMonthly, while 5382 with any other result does nothing. Code 6273 with a
     * result other than OK fails the first branch, matches none of the later ones, and falls
     * through to finishWithFail.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        isInitialLaunch = false
        when {
            requestCode == 6273 && resultCode == -1 -> {
                viewState.finishWithSuccess()
            }
            // Billing results go to the view whatever their result code.
            requestCode == 32459 -> {
                viewState.billingHandleActivityResult(requestCode, resultCode, data)
            }
            requestCode == 5381 -> {
                if (resultCode == -1) {
                    presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                    viewState.finishWithSuccess()
                }
            }
            requestCode == 5382 -> {
                if (resultCode == -1) {
                    presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                    viewState.subscribeMonthly()
                }
            }
            requestCode == 5383 -> {
                if (resultCode == -1) {
                    presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                    viewState.subscribeYearly()
                }
            }
            // An OK result re-reads the stored expired screen type, which arrives later through a
            // callback.
            requestCode == 5384 -> {
                if (resultCode == -1) {
                    presenterScope.launch { expiredScreenWatcher.readExpiredScreenType() }
                }
            }
            else -> {
                viewState.finishWithFail()
            }
        }
    }

    override fun onLoadError() {
        viewState.showSharedGroupsFetchingError()
    }

    // Closes the screen once the stored expired screen type is cleared.
    private fun startExpiredScreenChecker() {
        // The listener ignores every other key. getString defaults to "", so a removed value
        // counts as cleared and closes the screen with success.
        preferencesListener = { prefs, key ->
            if (key == "expired_screen_type") {
                val type = prefs.getString("expired_screen_type", "")
                if (type.isNullOrEmpty()) {
                    presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                    viewState.finishWithSuccess()
                }
            }
        }
        presenterScope.launch {
            expiredScreenWatcher.registerPreferenceListener(preferencesListener)
        }
    }

    /**
     * Every later click and branch in this class compares against this stored value.
     */
    override fun onExpiredScreenType(expiredType: String) {
        this.expiredType = expiredType
        viewState.initExpiredType(expiredType)
    }

    /**
     * An empty type here closes the screen with failure, while the preference listener closes it
     * with success for the same empty value.
     */
    override fun onExpiredScreenTypeChanged(expiredScreenType: String) {
        if (expiredScreenType.isEmpty()) {
            viewState.finishWithFail()
        }
    }

    /**
     * A non-paid flow always gets the alternate title, whatever expiredType holds. Both owner
     * types get the trial-expired title. Otherwise the title is read asynchronously and set in
     * onAccountUserType.
     */
    private fun refreshHeaderTitle(view: SubscriptionView) {
        if (!isPaidFlow) {
            val title = TermiusApplication.getTermiusAppContext().getString(R.string.choose_plans_alt_title)
            viewState.updateHeaderTitleText(title)
        } else if (expiredType == "TRIAL_TEAM_OWNER" ||
            expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            val title = TermiusApplication.getTermiusAppContext().getString(R.string.free_trial_expired_choose_plan_title)
            viewState.updateHeaderTitleText(title)
        } else {
            presenterScope.launch { headerTitleUpdater.readAccountUserType() }
        }
    }

    /**
     * With selectedPlan 3 this opens page 2. With no selection, a paid flow opens page 0 and any
     * other flow finishes with failure.
     */
    fun showPlanSelection() {
        if (selectedPlan > 0) {
            viewState.switchCurrentPage(selectedPlan - 1, true)
        } else if (isPaidFlow) {
            viewState.switchCurrentPage(0, true)
        } else {
            viewState.finishWithFail()
        }
    }

    private fun showSwitchToBasicConfirm() {
        val title = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_basic_confirm)
        viewState.showSwitchToBasicConfirmation(
            title,
            message,
            { _, _ -> onConfirmSwitchToBasic() },
            { _, _ -> onBasicDialogDismissed() }
        )
    }

    /**
     * TRIAL_TEAM_OWNER gets [3, 4, 5] and the owner type without members gets [3, 4, 2]. Any other
     * type gets [0, 1, 2] in the paid flow or [1, 2] otherwise.
     */
    private fun showPlanOptions() {
        if (viewState == null) return

        val plans = ArrayList<Int>()
        if (expiredType == "TRIAL_TEAM_OWNER") {
            plans.add(3)
            plans.add(4)
            plans.add(5)
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            plans.add(3)
            plans.add(4)
            plans.add(2)
        } else {
            if (isPaidFlow) plans.add(0)
            plans.add(1)
            plans.add(2)
        }
        viewState.initSlides(plans)
    }

    /**
     * Owners get a dialog, owners without members or shared groups go straight to request 5383,
     * and everyone else subscribes yearly.
     */
    fun onPremiumPlanClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showPremiumConfirmDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5383)
        } else {
            viewState.subscribeYearly()
        }
    }

    override fun onTeamEmpty() {
        viewState.showTeamMembersFetchingNetworkError()
    }

    /**
     * All the key-value helpers share the insensitive key-value repository, and each helper given
     * this reports its results to this presenter. The shared-groups loader reads through a
     * TeamMembersCache whose FieldCrypter wraps a TrialInfoRepository and uses the strict-crypto
     * setting.
     */
    init {
        trialStatusApi = ExpiredScreenNotifier(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        subscriptionUpdater = TrialPromoMarker(AppSettings.getInstance().insensitiveKeyValueRepository)
        headerTitleUpdater = AccountUserTypeReader(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        expiredScreenWatcher = ExpiredScreenObserver(AppSettings.getInstance().insensitiveKeyValueRepository, this)
        teamMembersLoader = FetchTeamMembersApiInteractor(
            FetchTeamMembersApiRepository(ServiceLocator.INSTANCE.apiKeyHolder, ServiceLocator.INSTANCE.backgroundExecutor), this
        )
        val keyProvider = KeyProvider()
        val fieldCrypter = FieldCrypter(TrialInfoRepository(keyProvider), AppSettings.getInstance().isStrictCrypto)
        sharedGroupsLoader = TrialExpiryTracker(
            TeamMembersRepository(ServiceLocator.INSTANCE.apiKeyHolder, ServiceLocator.INSTANCE.backgroundExecutor, TeamMembersCache(fieldCrypter), ServiceLocator.INSTANCE.gson),
            this
        )
    }
}
