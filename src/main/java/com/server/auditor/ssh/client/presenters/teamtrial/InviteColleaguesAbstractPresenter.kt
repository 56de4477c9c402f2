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

/**
 * Presenter for the colleague-invite screen; invite, two-factor and invitation-link results come
 * back through the listener methods below.
 */
class InviteColleaguesAbstractPresenter :
    MvpPresenter<TeamTrialView>(),
    InviteEmailInteractor.InvitationsListener,
    TwoFactorInteractor.TwoFactorListener,
    CopyLinkUseCase.CopyLinkListener {

    companion object {
        const val INIT_STAGE_INDEX = 1
    }

    /**
     * Each helper gets this presenter as its listener, so results arrive through the on...
     * overrides, which re-enter presenterScope before touching viewState.
     */
    private val inviteHelper = InviteEmailInteractor(ShareRepository(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()), this)
    private val twoFactorHelper = TwoFactorInteractor(TwoFactorService(ServiceLocator.INSTANCE.getApiKeyHolder(), ServiceLocator.INSTANCE.getBackgroundExecutor()), this)
    private val invitationLinkHelper = CopyLinkUseCase(InvitationLinkService(), this)

    /**
     * Stays empty until setRole is called, and an empty role is then sent with every invite.
     */
    private var role: String = ""

    /**
     * Moxy runs this once per presenter, not on every view re-attach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.setProgress(INIT_STAGE_INDEX)
    }

    /**
     * The view is reset the same way before either request, as in the retry methods.
     */
    fun on2faSwitchStateChanged(checked: Boolean) {
        presenterScope.launch {
            viewState.showEmptyState()
            viewState.hideHosts()
            viewState.showInviteDialog()
            if (checked) {
                twoFactorHelper.enableTwoFactor()
            } else {
                twoFactorHelper.disableTwoFactor()
            }
        }
    }

    fun onAddAnotherMemberButtonClicked(email: String) {
        presenterScope.launch {
            // The role is read when the coroutine runs, so a later setRole can change which role
            // this invite uses.
            val initialRole = role
            // Blank or empty input is dropped without a call or any view update.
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
            // Same rule as the invite check: the button is enabled only for non-blank text.
            viewState.setButtonEnabled(text.isNotBlank() && text.isNotEmpty())
        }
    }

    fun onCopyInvitationLinkButtonClicked() {
        presenterScope.launch {
            invitationLinkHelper.copyLink()
        }
    }

    fun retryForce2FaEnabling() {
        presenterScope.launch {
            viewState.showEmptyState()
            viewState.hideHosts()
            viewState.showInviteDialog()
            viewState.hideLoading()
            twoFactorHelper.enableTwoFactor()
        }
    }

    fun retryForce2FaDisabling() {
        presenterScope.launch {
            viewState.showEmptyState()
            viewState.hideHosts()
            viewState.showInviteDialog()
            viewState.hideContent()
            twoFactorHelper.disableTwoFactor()
        }
    }

    fun setRole(role: String) {
        this.role = role
    }

    /**
     * Only the pending-invite callback reveals the content; success and failure just refresh the
     * list.
     */
    override fun onInvitingTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.showContent()
            viewState.showTeamMembers(list)
        }
    }

    override fun onSuccessInviteTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.showTeamMembers(list)
        }
    }

    override fun onFailedInviteTeamMember(list: List<TeamMemberInvite>) {
        presenterScope.launch {
            viewState.showTeamMembers(list)
        }
    }

    override fun onSuccessTwoFactorAuthEnabling() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showSuccess()
            viewState.showHosts()
        }
    }

    override fun onFailedTwoFactorAuthEnabling() {
        presenterScope.launch {
            viewState.hideContent()
            viewState.showSuccess()
            viewState.showHosts()
            viewState.showRetry()
        }
    }

    override fun onSuccessTwoFactorAuthDisabling() {
        presenterScope.launch {
            viewState.hideContent()
            viewState.showSuccess()
            viewState.showHosts()
        }
    }

    override fun onFailedTwoFactorAuthDisabling() {
        presenterScope.launch {
            viewState.hideLoading()
            viewState.showSuccess()
            viewState.showHosts()
            viewState.showRetry()
        }
    }

    override fun onObtainTeamInvitationLinkSuccess(url: String) {
        presenterScope.launch {
            viewState.copyInvitationLink(url)
        }
    }

    /**
     * Every link failure path resets the invitation link before showing its own error.
     */
    override fun onObtainTeamInvitationLinkFailed(errorMessage: String) {
        presenterScope.launch {
            viewState.resetInvitationLink()
            viewState.showErrorMessage(errorMessage)
        }
    }

    override fun onObtainTeamInvitationLinkUnknownError() {
        presenterScope.launch {
            viewState.resetInvitationLink()
            viewState.hideKeyboard()
        }
    }

    override fun onObtainTeamInvitationLinkThrottled(delay: Int) {
        presenterScope.launch {
            viewState.resetInvitationLink()
            viewState.showThrottlingError(delay)
        }
    }

    override fun onObtainTeamInvitationLinkNetworkError() {
        presenterScope.launch {
            viewState.resetInvitationLink()
            viewState.showNetworkError()
        }
    }
}
