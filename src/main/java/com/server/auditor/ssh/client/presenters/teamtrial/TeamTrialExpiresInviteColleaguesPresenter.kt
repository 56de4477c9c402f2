/*
 * Routes the invite screen's buttons to the view state and to analytics.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import moxy.MvpPresenter

/** The expiring team trial's invite screen: continuing ends the flow. */
class TeamTrialExpiresInviteColleaguesPresenter : MvpPresenter<TeamTrialExpiresView>() {

    fun onContinueButtonPressed() {
        viewState.finishFlow()
    }

    /**
     * Nothing is copied or shown here; the call only records the event.
     */
    fun onCopyInvitationLinkButtonPressed() {
        AnalyticsTracker.getInstance().trackInvitationLinkCopied()
    }
}
