package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/** The invite screen that follows a team trial created via sharing. */
interface CreateTeamTrialInviteColleaguesView : MvpView {
    @OneExecution
    fun navigateToSuccessScreen(sharingGroupId: Long)
}
