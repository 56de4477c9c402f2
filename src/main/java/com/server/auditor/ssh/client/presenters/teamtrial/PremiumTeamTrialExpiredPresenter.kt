/*
 * Drives the screen shown once a team trial has expired: it turns button presses into analytics
 * events and view commands, and for a screen that is not a premium team it loads shared groups and
 * team members. The init block builds every collaborator itself and passes this presenter as the
 * callback to the tracker, the members interactor and the countdown timer. onFirstViewAttach
 * starts both fetches, and their results come back through the overridden callbacks, which hide
 * the matching progress indicator and then show a list, hide the section or show an error. Every
 * view call runs inside presenterScope.launch.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.auth.TeamMembersView
import com.server.auditor.ssh.client.crypto.FieldCrypter
import com.server.auditor.ssh.client.crypto.KeyProvider
import com.server.auditor.ssh.client.crypto.TrialInfoRepository
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.onboarding2.interactors.ClipboardCopier
import com.server.auditor.ssh.client.onboarding2.interactors.TrialCountdownTimer
import com.server.auditor.ssh.client.interactors.team.FetchTeamMembersApiInteractor
import com.server.auditor.ssh.client.interactors.groups.TrialExpiryTracker
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.ExpiredScreenDateStore
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.repositories.sharing.TeamMembersCache
import com.server.auditor.ssh.client.repositories.sharing.TeamMembersRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * isPremiumTeam is fixed at construction and decides in onFirstViewAttach whether anything is
 * fetched at all.
 */
class PremiumTeamTrialExpiredPresenter(
    private val isPremiumTeam: Boolean
) : MvpPresenter<TeamMembersView>(),
    TrialExpiryTracker.TrialExpiryCallback,
    FetchTeamMembersApiInteractor.FetchTeamMembersCallback,
    TrialCountdownTimer.CountdownCallback {

    private val expiryTracker: TrialExpiryTracker
    private val groupsSyncer: FetchTeamMembersApiInteractor
    private val countdownTimer: TrialCountdownTimer
    private val clipboardCopier: ClipboardCopier

    /**
     * The shared-groups tracker reads through a chain of KeyProvider, TrialInfoRepository,
     * FieldCrypter, TeamMembersCache and TeamMembersRepository. The strict-crypto flag is read
     * from AppSettings once, here, not on each fetch.
     */
    init {
        val keyProvider = KeyProvider()
        val keyRepository =
            TrialInfoRepository(keyProvider)
        val fieldCrypter =
            FieldCrypter(
                keyRepository,
                AppSettings.getInstance().isStrictCrypto)
        val teamMembersCache =
            TeamMembersCache(fieldCrypter)
        val teamMembersRepository =
            TeamMembersRepository(
                ServiceLocator.INSTANCE.getApiKeyHolder(),
                ServiceLocator.INSTANCE.getBackgroundExecutor(),
                teamMembersCache,
                ServiceLocator.INSTANCE.getGson())
        // Passing this means fetchSharedGroups reports its outcome through the callback overrides
        // in this class.
        expiryTracker =
            TrialExpiryTracker(
                teamMembersRepository, this)
        // This interactor has its own API repository, separate from the cached repository the
        // tracker uses, and reports members through the member callbacks below.
        groupsSyncer =
            FetchTeamMembersApiInteractor(
                FetchTeamMembersApiRepository(
                    ServiceLocator.INSTANCE.getApiKeyHolder(),
                    ServiceLocator.INSTANCE.getBackgroundExecutor()),
                this)
        val expiredScreenDateStore =
            ExpiredScreenDateStore(
                AppSettings.getInstance().insensitiveKeyValueRepository)
        // The timer stores its dates in the insensitive key-value repository through
        // ExpiredScreenDateStore.
        countdownTimer =
            TrialCountdownTimer(expiredScreenDateStore, this)
        clipboardCopier = ClipboardCopier(ServiceLocator.INSTANCE.getHelpService())
    }

    /**
     * The analytics event is recorded even when there is no API key, but the account page opens
     * only when a key exists, using its username.
     */
    fun onAccountManagementButtonPressed() {
        presenterScope.launch {
            AnalyticsTracker.getInstance().onAccountManagementPressed()
            val apiKey = AppSettings.getInstance().apiKey
            apiKey?.let { viewState.openAccountManagementPage(it.username) }
        }
    }

    fun onCouldNotOpenBrowserDialogRequested() {
        presenterScope.launch {
            val apiKey = AppSettings.getInstance().apiKey
            apiKey?.let { viewState.showCouldNotOpenDialog(it.username) }
        }
    }

    fun onDecideLaterButtonPressed() {
        presenterScope.launch {
            AnalyticsTracker.getInstance().onDecideLaterPressed()
            // The current time in milliseconds is handed to the timer, and showAccountScreen runs
            // only after awaitCountdown returns within this coroutine.
            countdownTimer.awaitCountdown(System.currentTimeMillis())
            viewState.showAccountScreen()
        }
    }

    fun onGetMoreTimeButtonPressed() {
        presenterScope.launch {
            AnalyticsTracker.getInstance().onGetMoreTimePressed()
            viewState.sendGetMoreTimeRequest()
        }
    }

    fun onStayPremiumButtonPressed() {
        presenterScope.launch {
            AnalyticsTracker.getInstance().onStayPremiumPressed()
            viewState.showStayPremiumDialog()
        }
    }

    fun onUnableToShowDefaultEmailClient() {
        presenterScope.launch {
            viewState.showClientNotFoundDialog()
        }
    }

    fun onStayPremiumDialogOkPressed() {
        presenterScope.launch {
            viewState.closeExpiredTeamTrialScreen()
        }
    }

    fun copySupportEmailToClipBoard(label: String, text: String) {
        presenterScope.launch {
            clipboardCopier.copyToClipboard(label, text)
        }
    }

    /**
     * For a premium team, only the views and buttons are set up and nothing is fetched. Otherwise
     * both progress indicators are shown before the two fetches start, so the hide calls in the
     * result callbacks always have something to hide. initButtons runs last in both branches.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            if (isPremiumTeam) {
                viewState.initViewsWithoutMembersAndSharedGroups()
                viewState.initButtons()
            } else {
                viewState.applyFormattingForTextViews()
                viewState.initViews()
                viewState.showGroupProgress()
                viewState.showMembersProgress()
                expiryTracker.fetchSharedGroups()
                groupsSyncer.fetchTeamMembers()
                viewState.initButtons()
            }
        }
    }

    /**
     * The group progress is hidden in every case. An empty list removes both the subtitle and the
     * list rather than showing an empty list.
     */
    override fun showSharedGroups(sharedGroups: List<SharedGroup>) {
        presenterScope.launch {
            viewState.hideGroupProgress()
            if (sharedGroups.isEmpty()) {
                viewState.hideGroupsSubtitle()
                viewState.hideGroupsList()
            } else {
                viewState.updateGroupsList(sharedGroups)
            }
        }
    }

    /**
     * Only the group section reacts here, and the member section is left in whatever state it has
     * reached.
     */
    override fun onLoadError() {
        presenterScope.launch {
            viewState.hideGroupProgress()
            viewState.showGroupError()
        }
    }

    override fun onSubscriptionExpired() {
        presenterScope.launch {
            viewState.showNetworkErrorDuringGroupsFetching()
        }
    }

    /**
     * This is not an interface callback, so it only takes effect when something calls it directly.
     */
    fun onNetworkErrorDuringTeamMembersFetching() {
        presenterScope.launch {
            viewState.showNetworkErrorDuringTeamMembersFetching()
        }
    }

    /**
     * An empty team takes the same path as an empty members list, hiding the subtitle and the
     * list.
     */
    override fun onTeamEmpty() = onMembersLoaded(emptyList())

    override fun onMembersLoaded(teamMembers: List<TeamMember>) {
        presenterScope.launch {
            viewState.hideMembersProgress()
            if (teamMembers.isEmpty()) {
                viewState.hideMembersSubtitle()
                viewState.hideMembersList()
            } else {
                viewState.updateMembersList(teamMembers)
            }
        }
    }

    /**
     * Failure affects only the members section: its progress is replaced by an error.
     */
    override fun onFailure() {
        presenterScope.launch {
            viewState.hideMembersProgress()
            viewState.showMembersError()
        }
    }

    /**
     * A premium-state change leaves the screen as it is.
     */
    override fun onPremiumStateChanged(isPremium: Boolean) { /* nothing */
    }

    fun resetState() { /* nothing */
    }
}
