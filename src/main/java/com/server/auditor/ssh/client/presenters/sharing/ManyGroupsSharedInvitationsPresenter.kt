/*
 * Runs an invitations screen for several shared groups. The view pushes the typed email and role
 * in through the setters, and onInvitePressed hands them to the invite interactor. The
 * interactor's listener callbacks then push the updated invite list back. invitedCount adds one
 * for each in-progress report and subtracts one for each failure, and it is compared with
 * lastIndex to show seats and to gate the invite button. On first attach the view is set up and
 * the shared groups load, with results arriving through onGroupResultList.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.InviteEmailInteractor
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite
import com.server.auditor.ssh.client.onboarding2.interactor.GroupsLoader
import com.server.auditor.ssh.client.repositories.team.ShareRepository
import com.server.auditor.ssh.client.team.invite.InvitationsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

@InjectViewState
class ManyGroupsSharedInvitationsPresenter(private val groupCount: Int, private val sharedGroupsIds: LongArray) : MvpPresenter<InvitationsView>(),
    GroupsLoader.GroupsLoaderListener, InviteEmailInteractor.InvitationsListener {

    private var invitedCount = 0
    /**
     * This is groupCount minus one, and it is passed to showTeamSeats as the seat total; with
     * groupCount 3 the button locks once invitedCount reaches 2.
     */
    private val lastIndex = groupCount - 1

    private var inviteText: String = ""
    private var inviteRole: String = ""

    private val groupsLoader = GroupsLoader(App.getInstance().groupDBRepository, Dispatchers.IO, this)

    private val invitationsInteractor = InviteEmailInteractor(ShareRepository(ServiceLocator.INSTANCE.getApiKeyHolder(),
        ServiceLocator.INSTANCE.getBackgroundExecutor()), this)

    /**
     * The button is enabled only when the text is non-blank and invitedCount has not yet reached
     * lastIndex.
     */
    private fun updateInviteState() {
        if (inviteText.isBlank() || inviteText.isEmpty()) {
            viewState.disableInviteButton()
        } else {
            if (invitedCount == lastIndex) viewState.disableInviteButton()
            else viewState.enableInviteButton()
        }
    }

    override fun onGroupResultList(list: List<SharedGroup>) {
        presenterScope.launch {
            viewState.initSharedGroupsListView(list)
        }
    }

    override fun onSuccessInviteTeamMember(list: MutableList<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.updateInvitationsList(list)
        }
    }

    fun onCloseClicked() {
        viewState.navigateDone()

    }

    fun onBackClicked() {
        viewState.navigateDone()
    }

    fun onInvitePressed() {
        // The fields are copied before launching, so the coroutine sends the values current at
        // press time even if the setters change them later.
        val inviteText = inviteText
        val inviteRole = inviteRole
        viewState.clearInviteEmailText()
        // The inviteText field is not cleared here, so this recomputes from the text that was just
        // sent.
        updateInviteState()
        presenterScope.launch {
            invitationsInteractor.invite(inviteText, inviteRole)
        }
    }

    fun setInviteRole(role: String) {
        inviteRole = role
    }

    fun setInviteText(text: String) {
        inviteText = text
        updateInviteState()
    }

    override fun onInvitingTeamMember(list: MutableList<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.updateInvitationsList(list)
            // Each in-progress report adds one, and a later failure report subtracts one, so the
            // count nets out failed attempts.
            invitedCount++
            viewState.showTeamSeats(lastIndex, invitedCount)
            updateInviteState()
        }
    }

    override fun onFailedInviteTeamMember(list: MutableList<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.updateInvitationsList(list)
            invitedCount--
            viewState.showTeamSeats(lastIndex, invitedCount)
            updateInviteState()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initDefaultRole(1)
        viewState.initView()
        // This shows the starting count of zero invited before any invite is sent.
        viewState.showTeamSeats(lastIndex, invitedCount)
        updateInviteState()
        presenterScope.launch {
            groupsLoader.loadGroups(sharedGroupsIds)
        }
    }

    companion object
}
