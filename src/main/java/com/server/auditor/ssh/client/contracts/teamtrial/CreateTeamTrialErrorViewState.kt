/*
 * Records the error screen's commands and passes them to the attached views, as a Moxy view state
 * does. Each method wraps its call in a Command tagged with its name and strategy, and apply runs
 * that command through the strategy around delivery. initView is kept and replayed to a view that
 * attaches later, and the other three run once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/** Moxy view state for CreateTeamTrialErrorView. */
class CreateTeamTrialErrorViewState : MvpViewState<CreateTeamTrialErrorView>(), CreateTeamTrialErrorView {

    override fun initView() = apply(Command("initView", AddToEndSingleStrategy::class.java) { it.initView() })

    override fun navigateUp() = apply(Command("navigateUp", OneExecutionStateStrategy::class.java) { it.navigateUp() })

    override fun finishFlow() = apply(Command("finishFlow", OneExecutionStateStrategy::class.java) { it.finishFlow() })

    override fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData) =
        apply(Command("retryLastServerRequest", OneExecutionStateStrategy::class.java) {
            it.retryLastServerRequest(createTeamTrialSharingData)
        })

    private fun apply(command: ViewCommand<CreateTeamTrialErrorView>) {
        viewCommands.beforeApply(command)
        // Returning before afterApply leaves the command recorded, so a one-shot call made with no
        // view attached still reaches the next view.
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    private class Command(
        tag: String,
        strategy: Class<out moxy.viewstate.strategy.StateStrategy>,
        val call: (CreateTeamTrialErrorView) -> Unit
    ) : ViewCommand<CreateTeamTrialErrorView>(tag, strategy) {
        override fun apply(view: CreateTeamTrialErrorView) = call(view)
    }
}
