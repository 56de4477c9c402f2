/*
 * Turns each of the loading screen's three outcomes into a Command that forwards the call and its
 * argument to every attached view. All commands share the one-shot strategy fixed in Command, so
 * each reaches a view once. apply records the command first and clears it only after delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/** Moxy view state for CreateTeamTrialView; a result reached while no view is attached waits for one. */
class CreateTeamTrialViewState : MvpViewState<CreateTeamTrialView>(), CreateTeamTrialView {

    override fun showResult(createTeamTrialSharingData: CreateTeamTrialSharingData) =
        apply(Command("showResult") { it.showResult(createTeamTrialSharingData) })

    override fun showNetworkError(createTeamTrialSharingData: CreateTeamTrialSharingData) =
        apply(Command("showNetworkError") { it.showNetworkError(createTeamTrialSharingData) })

    override fun showSharedGroup(groupId: Long) = apply(Command("showSharedGroup") { it.showSharedGroup(groupId) })

    private fun apply(command: ViewCommand<CreateTeamTrialView>) {
        viewCommands.beforeApply(command)
        // With no view attached, afterApply is skipped, and that is what keeps the command
        // waiting.
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    private class Command(tag: String, val call: (CreateTeamTrialView) -> Unit) :
        ViewCommand<CreateTeamTrialView>(tag, OneExecutionStateStrategy::class.java) {
        override fun apply(view: CreateTeamTrialView) = call(view)
    }
}
