/*
 * Moxy presenter for the team members screen, which can also copy a team invitation link. On first
 * attach it initializes the view and asks GroupSharingUseCase for the login state. That use case
 * answers through one of three callbacks, and only the team-trial case shows the invitation link
 * section. The copy button records an analytics event and then asks CopyLinkUseCase for the link.
 * On success the URL goes to the view; each failure callback resets the button and then shows its
 * own error. Every callback is routed through presenterScope, so view-state updates run in the
 * presenter's coroutine scope.
 */
package com.server.auditor.ssh.client.presenters

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.CopyLinkUseCase
import com.server.auditor.ssh.client.app.interactor.CopyLinkUseCase.CopyLinkListener
import com.server.auditor.ssh.client.interactors.team.GroupSharingUseCase
import com.server.auditor.ssh.client.interactors.team.GroupSharingUseCase.InvitationLinkListener
import com.server.auditor.ssh.client.invitation.InvitationLinkView
import com.server.auditor.ssh.client.repositories.sharing.SharingKeyValueSource
import com.server.auditor.ssh.client.repositories.team.InvitationLinkRepository
import com.server.auditor.ssh.client.repositories.team.InvitationLinkService
import com.server.auditor.ssh.client.repositories.team.TeamMembersRepository.TeamItem
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents.AnalyticsEventType
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import moxy.MvpPresenter
import moxy.presenterScope

class WhoIsInTermiusPresenter : MvpPresenter<InvitationLinkView>(),
                                CopyLinkListener, InvitationLinkListener {

    /**
     * getTeams hands back this repository's LiveData without wrapping it.
     */
    private val teamsRepository = ServiceLocator.INSTANCE.getTeamRepository()

    private val copyLinkUseCase = CopyLinkUseCase(InvitationLinkService(), this)
    /**
     * Both sources use the same insensitive key-value repository on Dispatchers.IO, and this
     * presenter is the use case's listener.
     */
    private val invitationInteractor = GroupSharingUseCase(SharingKeyValueSource(AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO),
        InvitationLinkRepository(AppSettings.getInstance().insensitiveKeyValueRepository, Dispatchers.IO), this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            // initView runs before the login check starts, in the same coroutine.
            viewState.initView()
            invitationInteractor.checkLoginState()
        }
    }

    override fun onIsNotLoggedIn() {
        presenterScope.launch {
            viewState.updateInvitationLinkSectionVisibility(false)
        }
    }

    /**
     * screenType is ignored here, so a paid team hides the link section just as a logged-out user
     * does.
     */
    override fun onPaidTeamType(screenType: Int) {
        presenterScope.launch {
            viewState.updateInvitationLinkSectionVisibility(false)
        }
    }

    override fun onTeamTrialType() {
        presenterScope.launch {
            viewState.updateInvitationLinkSectionVisibility(true)
        }
    }

    fun getTeams(): LiveData<List<TeamItem>> = teamsRepository.getTeams()

    fun onCopyInvitationLinkButtonClicked() {
        presenterScope.launch {
            // The event is tracked before the copy is attempted, so it is recorded even when
            // obtaining the link fails.
            AnalyticsTracker.getInstance().trackEvent(AnalyticsEventType.WHOS_IN_TERMIUS)
            copyLinkUseCase.copyLink()
        }
    }

    override fun onObtainTeamInvitationLinkSuccess(url: String) {
        presenterScope.launch {
            viewState.copyInvitationLink(url)
        }
    }

    override fun onObtainTeamInvitationLinkUnknownError() {
        presenterScope.launch {
            // Every failure path resets the button before showing its error, so the user can try
            // the copy again.
            viewState.resetInvitationLinkButton()
            viewState.showUnknownError()
        }
    }

    override fun onObtainTeamInvitationLinkFailed(errorMessage: String) {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            viewState.showErrorSnackBar(errorMessage)
        }
    }

    override fun onObtainTeamInvitationLinkNetworkError() {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            viewState.showNetworkError()
        }
    }

    override fun onObtainTeamInvitationLinkThrottled(throttledMessageId: Int) {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            viewState.showThrottlingError(throttledMessageId)
        }
    }
}
