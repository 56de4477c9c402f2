/*
 * Drives a screen that shares a set of groups and loads the team invite list, then reports the
 * outcome to the view through Moxy view state. On first attach it shows loading, resets a
 * countdown of two and starts both the group sharing and the invites request. The onShared and
 * onExtendedTeamInvitesList callbacks each count down once. When both have arrived, the collected
 * members are shown, or sharing processing runs if none came back. Failure callbacks show an empty
 * result at once, and the trial, paid and not-logged-in callbacks switch the view to those states.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupSyncRequest
import com.server.auditor.ssh.client.onboarding.group.GroupSharingInteractor
import com.server.auditor.ssh.client.interactors.team.GroupSharingUseCase
import com.server.auditor.ssh.client.interactors.team.TeamInvitesInteractor
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItemList
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.sharing.SharingKeyValueSource
import com.server.auditor.ssh.client.repositories.team.GroupLocalDataSource
import com.server.auditor.ssh.client.repositories.team.GroupRemoteDataSource
import com.server.auditor.ssh.client.repositories.team.InvitationLinkRepository
import com.server.auditor.ssh.client.team.invite.MultipleGroupSharingProcessView
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.concurrent.atomic.AtomicInteger

class MultipleGroupSharingProcessPresenter(groupIdArray : LongArray) :
    MvpPresenter<MultipleGroupSharingProcessView>(),
    GroupSharingInteractor.GroupSharingCallback,
    TeamInvitesInteractor.TeamInvitesCallback,
    GroupSharingUseCase.InvitationLinkListener {

    companion object

    private val groupIds: LongArray = groupIdArray
    /**
     * Collects the team members reported by the invites callback; the view gets this same list
     * once both callbacks are in.
     */
    private val members: TeamMemberItemList = TeamMemberItemList()
    /**
     * Counts the callbacks still awaited before continuing: one for group sharing and one for the
     * invites list.
     */
    private val pendingCount = AtomicInteger(2)
    private val groupSharer: GroupSharingInteractor
    private val sharingUseCase: GroupSharingUseCase
    private val invitesUseCase: TeamInvitesInteractor

    /**
     * Each collaborator gets this presenter as its callback or listener, so its results come back
     * through the overrides below.
     */
    init {
        groupSharer = GroupSharingInteractor(
            HostGroupSyncRequest(),
            App.getInstance().groupDBRepository,
            FullSyncWaiter(App.getInstance().syncServiceHelper),
            ioDispatcher = Dispatchers.IO,
            this
        )

        invitesUseCase = TeamInvitesInteractor(
            GroupLocalDataSource(
                ServiceLocator.INSTANCE.getApiKeyHolder(),
                ServiceLocator.INSTANCE.getBackgroundExecutor()
            ),
            GroupRemoteDataSource(
                ServiceLocator.INSTANCE.getApiKeyHolder(),
                ServiceLocator.INSTANCE.getBackgroundExecutor()
            ),
            this
        )

        sharingUseCase = GroupSharingUseCase(
            SharingKeyValueSource(
                AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO
            ),
            InvitationLinkRepository(
                AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO
            ),
            this
        )
    }


    // Continues once both the group sharing and the invites loading have reported back.
    private fun checkContinue() {
        // Only the callback that brings the count to exactly zero continues. Starting at 2, the
        // first call leaves 1 and does nothing, and the second reaches 0.
        if (pendingCount.decrementAndGet() == 0) {
            // If there are no members after both callbacks, the sharing-processing path runs
            // instead of a result being shown.
            if (members.isEmpty()) {
                presenterScope.launch {
                    sharingUseCase.processSharing()
                }
            } else {
                viewState.showSharingResult(groupIds, members)
            }

        }
    }

    override fun onTeamTrialType() {
        presenterScope.launch {
            viewState.showTrialType(groupIds)
        }
    }

    override fun onExtendedTeamInvitesList(items: MutableList<TeamMemberItem>) {
        presenterScope.launch {
            // Members are added before the countdown, so if this is the second callback, the check
            // below sees them.
            members.addAll(items)

            checkContinue()
        }
    }

    override fun onPaidTeamType(seatsCount: Int) {
        presenterScope.launch {
            viewState.showPaidType(seatsCount, groupIds)
        }

    }

    /**
     * Failures don't touch the countdown; they show the result with an empty member list straight
     * away.
     */
    override fun onFail() {
        presenterScope.launch {
            viewState.showSharingResult(groupIds, TeamMemberItemList())
        }
    }

    override fun onIsNotLoggedIn() {
        presenterScope.launch {
            viewState.showNotLoggedIn()
        }
    }

    override fun onShared() {
        presenterScope.launch {
            checkContinue()
        }
    }

    override fun onFailed() {
        presenterScope.launch {
            viewState.showSharingResult(groupIds, TeamMemberItemList())
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLoading()

        // Reset before launching so the countdown matches the two callbacks this run will produce.
        pendingCount.set(2)
        presenterScope.launch {
            groupSharer.shareGroups(groupIds)
            invitesUseCase.sendInvites(this)
        }
    }

    fun onBackPressed() {}
}
