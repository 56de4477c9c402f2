package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialErrorView
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import moxy.MvpPresenter

/** A step of creating the team trial failed: retry resumes at that step, close ends the flow. */
class CreateTeamTrialErrorPresenter(
    private val sharingData: CreateTeamTrialSharingData
) : MvpPresenter<CreateTeamTrialErrorView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun retryButtonOnClick() {
        viewState.retryLastServerRequest(sharingData)
    }

    fun closeButtonOnClick() {
        viewState.finishFlow()
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }
}
