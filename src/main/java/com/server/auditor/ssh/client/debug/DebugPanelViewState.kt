/*
 * Each view call becomes a ViewCommand and goes through apply, which records it in the command
 * queue and runs it on every attached view.
 */
package com.server.auditor.ssh.client.debug

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

/** Moxy view state for DebugPanelView: the last call of each command is replayed on attach. */
class DebugPanelViewState : MvpViewState<DebugPanelView>(), DebugPanelView {

    override fun initViews() = apply(InitViewsCommand())

    override fun setWasSharedFlag(wasShared: Boolean) = apply(SetWasSharedFlagCommand(wasShared))

    private fun apply(command: ViewCommand<DebugPanelView>) {
        // The command is queued before the view check, so a call made while no view is attached is
        // still kept for later.
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { command.apply(it) }
        // afterApply lets the command's strategy adjust the queue once the views have run it.
        viewCommands.afterApply(command)
    }

    private class InitViewsCommand :
        ViewCommand<DebugPanelView>("initViews", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DebugPanelView) = view.initViews()
    }

    private class SetWasSharedFlagCommand(val wasShared: Boolean) :
        ViewCommand<DebugPanelView>("setWasSharedFlag", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DebugPanelView) = view.setWasSharedFlag(wasShared)
    }
}
