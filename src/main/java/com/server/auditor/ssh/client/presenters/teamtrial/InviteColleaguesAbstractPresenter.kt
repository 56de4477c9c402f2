/*
 * Presenter for the team-invite screen: it turns user actions on the two-factor switch, the
 * invite-email field and the copy-link button into calls on three helpers, which report results
 * back through the listener methods this class implements. Each user action and each result
 * callback does its work inside presenterScope.launch. For two-factor changes, the switch is
 * disabled and a spinner started before the request, and the matching callback stops the spinner,
 * re-enables the switch and sets it to the outcome. The role chosen through setRole is read
 * whenever an invite is sent.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.CopyLinkUseCase
import com.server.auditor.ssh.client.app.interactor.InviteEmailInteractor
import com.server.auditor.ssh.client.app.interactor.TwoFactorInteractor
import com.server.auditor.ssh.client.invitation.TeamTrialView
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamMemberInvite
import com.server.auditor.ssh.client.repositories.team.InvitationLinkService
import com.server.auditor.ssh.client.repositories.team.ShareRepository
import com.server.auditor.ssh.client.repositories.team.TwoFactorService
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class InviteColleaguesAbstractPresenter :
    MvpPresenter<TeamTrialView>(),
    InviteEmailInteractor.InvitationsListener,
    TwoFactorInteractor.TwoFactorListener,
    CopyLinkUseCase.CopyLinkListener {

    companion object {
        /**
         * Passed to initDefaultRole when the view first attaches.
         */
        const val INIT_STAGE_INDEX = 1
    }

    /**
     * Each helper gets this presenter as its listener, so its results arrive in the override
     * methods below.
     */
    private val inviteHelper = InviteEmailInteractor(ShareRepository(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()), this)
    private val twoFactorHelper = TwoFactorInteractor(TwoFactorService(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()), this)
    private val invitationLinkHelper = CopyLinkUseCase(InvitationLinkService(), this)

    /**
     * Starts empty, so an invite sent before any setRole call passes "" as the role.
     */
    private var role: String = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initDefaultRole(INIT_STAGE_INDEX)
    }

    fun on2faSwitchStateChanged(checked: Boolean) {
        presenterScope.launch {
            viewState.hide2faErrorSection()
            // Disabling the switch stops a second toggle from starting another request before a
            // result callback re-enables it.
            viewState.disable2faSwitcher()
            viewState.start2faWheelSpinning()
            if (checked) {
                twoFactorHelper.enableTwoFactor()
            } else {
                twoFactorHelper.disableTwoFactor()
            }
        }
    }

    fun onAddAnotherMemberButtonClicked(email: String) {
        presenterScope.launch {
            // The role is read when the coroutine runs, so a setRole call made later affects only
            // later invites.
            val initialRole = role
            // Whitespace-only input such as "  " fails isNotBlank, so nothing is sent.
            if (email.isNotEmpty() && !email.isBlank() ) {
                inviteHelper.invite(email, initialRole)
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    fun onNewTeamMemberEntered(text: String) {
        presenterScope.launch {
            // Uses the same blank check as onAddAnotherMemberButtonClicked, so the button is
            // enabled only for input that would actually be sent.
            viewState.updateInviteButtonState(text.isNotBlank() && text.isNotEmpty())
        }
    }

    fun onCopyInvitationLinkButtonClicked() {
        presenterScope.launch {
            invitationLinkHelper.copyLink()
        }
    }

    fun retryForce2FaEnabling() {
        presenterScope.launch {
            viewState.hide2faErrorSection()
            viewState.disable2faSwitcher()
            viewState.start2faWheelSpinning()
            // The switch is set back to checked here because onFailedTwoFactorAuthEnabling set it
            // to unchecked.
            viewState.set2faSwitcherAsChecked()
            twoFactorHelper.enableTwoFactor()
        }
    }

    fun retryForce2FaDisabling() {
        presenterScope.launch {
            viewState.hide2faErrorSection()
            viewState.disable2faSwitcher()
            viewState.start2faWheelSpinning()
            // The switch is set back to unchecked here because onFailedTwoFactorAuthDisabling set
            // it to checked.
            viewState.set2faSwitcherAsUnchecked()
            twoFactorHelper.disableTwoFactor()
        }
    }

    fun setRole(role: String) {
        this.role = role
    }

    /**
     * Only the pending-invite callback clears the input field; success and failure just refresh
     * the list.
     */
    override fun onInvitingTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.clearInviteField()
            viewState.updateInvitingMembersList(list)
        }
    }

    override fun onSuccessInviteTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(list)
        }
    }

    override fun onFailedInviteTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.updateInvitingMembersList(list)
        }
    }

    override fun onSuccessTwoFactorAuthEnabling() {
        presenterScope.launch {
            viewState.set2faSwitcherAsChecked()
            viewState.stop2faWheelSpinning()
            viewState.enable2faSwitcher()
        }
    }

    override fun onFailedTwoFactorAuthEnabling() {
        presenterScope.launch {
            // A failed enable puts the switch back to unchecked and shows the error section, which
            // the retry methods and the next toggle hide again.
            viewState.set2faSwitcherAsUnchecked()
            viewState.stop2faWheelSpinning()
            viewState.enable2faSwitcher()
            viewState.show2faErrorSection()
        }
    }

    override fun onSuccessTwoFactorAuthDisabling() {
        presenterScope.launch {
            viewState.set2faSwitcherAsUnchecked()
            viewState.stop2faWheelSpinning()
            viewState.enable2faSwitcher()
        }
    }

    override fun onFailedTwoFactorAuthDisabling() {
        presenterScope.launch {
            // A failed disable puts the switch back to checked, the state before the attempt.
            viewState.set2faSwitcherAsChecked()
            viewState.stop2faWheelSpinning()
            viewState.enable2faSwitcher()
            viewState.show2faErrorSection()
        }
    }

    override fun onObtainTeamInvitationLinkSuccess(url: String) {
        presenterScope.launch {
            // The success path passes the URL to the view and does not call
            // resetInvitationLinkButton, unlike the failure callbacks below.
            viewState.copyInvitationLink(url)
        }
    }

    override fun onObtainTeamInvitationLinkFailed(errorMessage: String) {
        presenterScope.launch {
            // Every failure callback resets the link button first and then shows its own error.
            viewState.resetInvitationLinkButton()
            viewState.showErrorSnackBar(errorMessage)
        }
    }

    override fun onObtainTeamInvitationLinkUnknownError() {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            viewState.showTeamInvitationLinkUnknownError()
        }
    }

    override fun onObtainTeamInvitationLinkThrottled(delay: Int) {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            // The delay value from the helper is passed to the view unchanged.
            viewState.showThrottlingError(delay)
        }
    }

    override fun onObtainTeamInvitationLinkNetworkError() {
        presenterScope.launch {
            viewState.resetInvitationLinkButton()
            viewState.showNetworkError()
        }
    }
}
