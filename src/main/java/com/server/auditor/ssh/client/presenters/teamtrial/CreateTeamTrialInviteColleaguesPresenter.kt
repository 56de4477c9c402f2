package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialInviteColleaguesView
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import moxy.MvpPresenter

/** The invite screen after the team trial was created: continuing shows the shared group's success. */
class CreateTeamTrialInviteColleaguesPresenter(
    private val sharingData: CreateTeamTrialSharingData
) : MvpPresenter<CreateTeamTrialInviteColleaguesView>() {

    fun continueButtonOnClick() {
        viewState.navigateToSuccessScreen(sharingData.sharingGroupId)
    }

    fun onInvitationLinkCopied() {
        AnalyticsTracker.getInstance().trackInvitationLinkCopied()
    }
}
