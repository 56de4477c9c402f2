package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/** The invite screen opened when the team trial is about to expire. */
interface TeamTrialExpiresView : MvpView {
    @OneExecution
    fun finishFlow()
}
