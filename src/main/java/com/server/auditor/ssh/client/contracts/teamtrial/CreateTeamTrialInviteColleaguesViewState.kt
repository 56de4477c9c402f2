/*
 * Passes navigateToSuccessScreen to the invite screen's attached views as a one-shot Moxy command
 * that carries the sharing group id. apply records the command before delivery and clears it
 * after, so with no view attached it stays recorded until one attaches.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.OneExecutionStateStrategy

/** Moxy view state for CreateTeamTrialInviteColleaguesView. */
class CreateTeamTrialInviteColleaguesViewState : MvpViewState<CreateTeamTrialInviteColleaguesView>(),
    CreateTeamTrialInviteColleaguesView {

    override fun navigateToSuccessScreen(sharingGroupId: Long) = apply(NavigateToSuccessScreenCommand(sharingGroupId))

    private fun apply(command: ViewCommand<CreateTeamTrialInviteColleaguesView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        viewCommands.afterApply(command)
    }

    /**
     * Holds the id so that a recorded command can still deliver it later.
     */
    private class NavigateToSuccessScreenCommand(val sharingGroupId: Long) :
        ViewCommand<CreateTeamTrialInviteColleaguesView>("navigateToSuccessScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(view: CreateTeamTrialInviteColleaguesView) = view.navigateToSuccessScreen(sharingGroupId)
    }
}
