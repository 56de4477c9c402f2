/*
 * Drives the team-trial setup screen through a chain of server steps: registering an account when
 * there is no local one, logging in, saving the API key, creating the team, then creating or
 * sharing a group. Each step is started by a private method and continued from one of the
 * interactor callbacks this class implements, so control passes back and forth between presenter
 * and interactors instead of running in one block. Before its call, each step records its number
 * in sharingData.currentRequest, and onFirstViewAttach reads that number to resume at the same
 * step. Failure callbacks end the chain by passing sharingData to the view as a result or network
 * error, and onShared shows the shared group.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.grpc.signin.AuthRequestMapper
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.encryption.EncryptionKeyCryptoRepository
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupSyncRequest
import com.server.auditor.ssh.client.interactors.auth.AccountRegistrationInteractor
import com.server.auditor.ssh.client.interactors.auth.LoginInteractor
import com.server.auditor.ssh.client.onboarding.keys.KeyUploadInteractor
import com.server.auditor.ssh.client.onboarding.group.GroupSharingInteractor
import com.server.auditor.ssh.client.onboarding.device.SyncHelper
import com.server.auditor.ssh.client.interactors.team.TeamCreationInteractor
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.auth.CredentialsRepository
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository
import com.server.auditor.ssh.client.repositories.device.DeviceInfoRepository
import com.server.auditor.ssh.client.repositories.local.TeamLocalRepository
import com.server.auditor.ssh.client.repositories.localdata.LocalDataCounterRepository
import com.server.auditor.ssh.client.repositories.team.TeamApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.groups.GroupCreationHelper
import com.server.auditor.ssh.client.utils.groups.GroupCreationTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Serves as the callback object for all five interactors created below, each of which receives
 * this.
 */
class CreateTeamTrialLoadingPresenter(
    private val sharingData: CreateTeamTrialSharingData
) : MvpPresenter<CreateTeamTrialView>(), AccountRegistrationInteractor.AccountRegistrationCallback,
    LoginInteractor.LoginView, KeyUploadInteractor.RegistrationCallback,
    TeamCreationInteractor.TeamCreationCallback, GroupSharingInteractor.GroupSharingCallback {

    /**
     * Counts local records across the listed database adapters; here it is used only as a
     * dependency of loginInteractor.
     */
    private val localDataCounter: LocalDataCounterRepository = LocalDataCounterRepository(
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

    private val loginInteractor = LoginInteractor(
        AuthRequestMapper(),
        CredentialsRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            ServiceLocator.INSTANCE.getGson()
        ),
        localDataCounter,
        AuthPreferences(),
        EncryptionKeyCryptoRepository(),
        DeviceInfoRepository(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage),
        this
    )
    private val keyUploadInteractor = KeyUploadInteractor(
        AppSettings.getInstance().keyValueStorage,
        this
    )
    /**
     * Used only in onKeyStorageReady, to turn synchronization on once the account exists.
     */
    private val syncHelper = SyncHelper(App.getInstance().syncServiceHelper)
    private val accountRegistrationInteractor = AccountRegistrationInteractor(
        TrialRegistrationApiRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor(),
            ServiceLocator.INSTANCE.getGson()
        ),
        AnalyticsTracker.getInstance(),
        this
    )
    private val teamCreationInteractor = TeamCreationInteractor(
        TeamApiRepository(
            ServiceLocator.INSTANCE.getApiKeyHolder(),
            ServiceLocator.INSTANCE.getBackgroundExecutor()
        ),
        TeamLocalRepository(Dispatchers.IO, AppSettings.getInstance()),
        this
    )
    private val groupSharingInteractor = GroupSharingInteractor(
        HostGroupSyncRequest(),
        App.getInstance().groupDBRepository,
        FullSyncWaiter(App.getInstance().syncServiceHelper),
        Dispatchers.IO,
        this
    )

    /**
     * Runs after the team is created. The id check must come after resetInvalidGroupId, because
     * that call may set the id to -1, and -1 selects creating a new group over sharing an existing
     * one.
     */
    private fun createOrShareGroup() {
        resetInvalidGroupId()
        if (sharingData.sharingGroupId == -1L) {
            createGroupAndShare()
        } else {
            shareGroup()
        }
    }

    private fun createGroupAndShare() {
        val task = GroupCreationTask(
            TermiusApplication.getAppContext(),
            null,
            App.getInstance().syncServiceHelper
        )
        val model = GroupDBModel(sharingData.sharingGroupName, null, null, null)
        // On success the new row's id replaces -1 in sharingData, so shareGroup and the final
        // screen use the real group. The second callback skips sharing and shows the result, and
        // the third does nothing.
        GroupCreationHelper.createGroup(task, model, {
            sharingData.sharingGroupId = model.idInDatabase
            shareGroup()
        }, { presenterScope.launch { viewState.showResult(sharingData) } }, { })
    }

    private fun generateKeysForUser(model: AuthResponseModel) {
        TermiusApplication.setLoginInProgress(false)
        // The analytics plan is built only when the response carries an account; otherwise
        // trackLogin receives null.
        val plan = with(model.bulkAccountResponse.account) {
            if (this == null) {
                null
            } else {
                UserPlanModel(this.planType, this.userId)
            }
        }
        AnalyticsTracker.getInstance().trackLogin(
            sharingData.accountEmail,
            plan,
            AnalyticsEvents.LoginMethod.EMAIL
        )
        model.bulkAccountResponse.account?.let(AppSettings.getInstance()::setAccount)
        AppSettings.getInstance().setAccountPlan(model.bulkAccountResponse)
        val apiKey = model.apiKey
        val accountEmail = sharingData.accountEmail
        // Without an API key nothing is saved and the chain stops at the result screen, so no team
        // is created on this path.
        if (apiKey != null) {
            presenterScope.launch {
                keyUploadInteractor.saveApiKey(
                    apiKey,
                    accountEmail,
                    sharingData.encodedAccountPass.toByteArray(Charsets.UTF_8)
                )
            }
        } else {
            viewState.showResult(sharingData)
        }
    }

    private fun login() {
        presenterScope.launch {
            // Set before the call so that a recreated presenter runs login again from
            // onFirstViewAttach.
            sharingData.currentRequest = 2
            val credentials = LoginInteractor.AuthenticationCredentials(
                sharingData.accountEmail,
                sharingData.encodedAccountPass.toByteArray(Charsets.UTF_8),
                null
            )
            loginInteractor.loginLegacy(credentials)
        }
    }

    private fun resetInvalidGroupId() {
        // A group-sharing flow keeps whatever id it was given.
        if (sharingData.sharingType == "GROUP_SHARING") {
            return
        }
        // An existing group with a blank name (empty or only spaces) keeps its id. Every other
        // case gets -1 and is created anew under sharingGroupName; for example, a new group with
        // id 42 becomes -1.
        if (sharingData.isExistingGroupForHost && (sharingData.sharingGroupName.isEmpty() || sharingData.sharingGroupName.isBlank())) {
            // sharingData.sharingGroupId keeps its value
        } else {
            sharingData.sharingGroupId = -1
        }
    }

    private fun registerTeamForAccount() {
        // Set outside the coroutine, so the step number is stored before registration is even
        // scheduled.
        sharingData.currentRequest = 3
        // The team is registered with an empty list of SSH keys.
        val sshkeys = ArrayList<String>()
        presenterScope.launch {
            teamCreationInteractor.registerTeam(sharingData.teamName, sshkeys)
        }
    }

    private fun registerNewAccount() {
        presenterScope.launch {
            // Step 1 is recorded so an interrupted registration is tried again rather than
            // skipped.
            sharingData.currentRequest = 1
            accountRegistrationInteractor.register(
                sharingData.accountEmail,
                sharingData.encodedAccountPass.toByteArray(Charsets.UTF_8),
                false,
                113,
                0
            )
        }
    }

    // Request codes: 1 = register account, 2 = login, 3 = register team, 4 = share group
    private fun restoreRequest(currentRequest: Int) {
        // Any other value, including -1, matches no branch and does nothing. onFirstViewAttach
        // sends -1 to startTeamRegistration instead.
        when(currentRequest) {
            2 -> login()
            3 -> registerTeamForAccount()
            4 -> shareGroup()
            1 -> registerNewAccount()
        }
    }

    private fun shareGroup() {
        sharingData.currentRequest = 4
        // Wraps the single chosen id in an array for the interactor; for example, 42 becomes [42].
        val groupIds = longArrayOf(sharingData.sharingGroupId)
        presenterScope.launch {
            groupSharingInteractor.shareGroups(groupIds)
        }
    }

    private fun startTeamRegistration() {
        // A local account skips registration and login and goes straight to team creation (step
        // 3). Otherwise the chain starts at step 1.
        val hasLocalAccount = AppSettings.getInstance().hasLocalAccount()
        if (hasLocalAccount) {
            registerTeamForAccount()
        } else {
            registerNewAccount()
        }
    }

    fun reset() {
    }

    override fun onTeamLoginSuccess(authResponseModel: AuthResponseModel) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onServerKeyInvalid() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationSuccess() {
        // A newly registered account is logged in next, using the same email and password from
        // sharingData.
        presenterScope.launch { login() }
    }

    override fun showError(details: String) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun showAuthyError(error: AuthyTokenErrorModel) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onSrpInitFailed() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationNetworkError(message: String) {
        // The network-error screen also receives sharingData, whose currentRequest still names the
        // step that failed.
        presenterScope.launch { viewState.showNetworkError(sharingData) }
    }

    override fun showUnknownError(message: String) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onLoginFailed() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTeamTrialCreationSuccess() {
        // Team creation is done, so the chain moves on to the group step.
        presenterScope.launch { createOrShareGroup() }
    }

    override fun showInfoMessage(message: String) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onLoginSuccess(authResponseModel: AuthResponseModel) {
        // Continues into account storage and API-key saving, which this login chain depends on.
        presenterScope.launch { generateKeysForUser(authResponseModel) }
    }

    override fun onFailed() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationFailedExistUser() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onKeyStorageReady() {
        // Team creation needs a stored account. If currentAccount is null, the chain ends at the
        // result screen.
        presenterScope.launch {
            val account = AppSettings.getInstance().currentAccount()
            if (account != null) {
                // Runs as its own coroutine, so activating sync does not hold up
                // registerTeamForAccount.
                presenterScope.launch { syncHelper.activate(true) }
                registerTeamForAccount()
            } else {
                viewState.showResult(sharingData)
            }
        }
    }

    override fun onError(message: String) {
        // The result is shown first, and then the message goes to CrashReporter.
        presenterScope.launch {
            viewState.showResult(sharingData)
            CrashReporter.INSTANCE.reportMessage(message)
        }
    }

    override fun onTeamTrialCreationNetworkError() {
        presenterScope.launch { viewState.showNetworkError(sharingData) }
    }

    override fun showHttpError(integer: Int?) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun showMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun showLocalizedError(details: String) {
        // Unlike showError, a localized error leads to the network-error screen.
        presenterScope.launch { viewState.showNetworkError(sharingData) }
    }

    override fun onShared() {
        // This is the success end of the chain. The view gets the shared id: either the id kept by
        // resetInvalidGroupId or the one set by createGroupAndShare.
        presenterScope.launch { viewState.showSharedGroup(sharingData.sharingGroupId) }
    }

    override fun saveCredentials(creds: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onFirstViewAttach() {
        // -1 means no step has been recorded yet, so the chain starts from the beginning. Any
        // other value resumes the recorded step.
        presenterScope.launch {
            if (sharingData.currentRequest != -1) {
                restoreRequest(sharingData.currentRequest)
            } else {
                startTeamRegistration()
            }
        }
    }

    override fun onTeamTrialCreationFailed() {
        // A failed team creation ends the chain before any group is created or shared.
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationError(message: String) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationFailed(message: String) {
        presenterScope.launch { viewState.showResult(sharingData) }
    }

    override fun onTrialRegistrationFailedUnknown() {
        presenterScope.launch { viewState.showResult(sharingData) }
    }
}
