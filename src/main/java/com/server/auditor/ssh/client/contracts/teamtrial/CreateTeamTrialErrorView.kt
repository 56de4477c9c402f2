package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/** The screen shown when a step of creating the team trial failed: retry it or leave. */
interface CreateTeamTrialErrorView : MvpView {
    @AddToEndSingle
    fun initView()

    @OneExecution
    fun navigateUp()

    @OneExecution
    fun finishFlow()

    @OneExecution
    fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData)
}
