package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/** The loading screen while the team trial is created: where it goes when done or failed. */
interface CreateTeamTrialView : MvpView {
    @OneExecution
    fun showResult(createTeamTrialSharingData: CreateTeamTrialSharingData)

    @OneExecution
    fun showNetworkError(createTeamTrialSharingData: CreateTeamTrialSharingData)

    @OneExecution
    fun showSharedGroup(groupId: Long)
}
