/*
 * Passes finishFlow to the expiring-trial screen as a one-shot Moxy command, delivered once to
 * every attached view, or kept until a view attaches when there is none.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/** Moxy view state for TeamTrialExpiresView. */
class TeamTrialExpiresViewState : MvpViewState<TeamTrialExpiresView>(), TeamTrialExpiresView {

    /**
     * A new command on each call; it carries no data.
     */
    override fun finishFlow() = apply(FinishFlowCommand())

    private fun apply(command: ViewCommand<TeamTrialExpiresView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    private class FinishFlowCommand :
        ViewCommand<TeamTrialExpiresView>("finishFlow", OneExecutionStateStrategy::class.java) {
        override fun apply(view: TeamTrialExpiresView) = view.finishFlow()
    }
}
