/*
 * Records each TrialSetupView call as a command in the inherited queue and forwards it to the
 * attached views, so a view that attaches later receives what it missed. initView is
 * AddToEndSingle and stays queued for replay. navigateUp and finishTrialSetup are OneExecution and
 * are dropped after their first delivery.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TrialSetupViewState extends MvpViewState<TrialSetupView>
        implements TrialSetupView {

    public class NavigateUpCommand extends ViewCommand<TrialSetupView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TrialSetupView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<TrialSetupView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TrialSetupView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * The flag is held as a primitive copy; with no view attached, a call such as
     * finishTrialSetup(true) waits in the queue and is delivered once as true.
     */
    public class FinishTrialSetupCommand extends ViewCommand<TrialSetupView> {

        public final boolean enabled;

        FinishTrialSetupCommand(boolean enabled) {
            super("finishTrialSetup", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(TrialSetupView mvpView) {
            mvpView.finishTrialSetup(enabled);
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        // With no attached view, both delivery and afterApply are skipped, so the queued
        // navigateUp remains for the next view.
        if (hasNotView()) {
            return;
        }

        for (TrialSetupView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TrialSetupView view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void finishTrialSetup(boolean enabled) {
        FinishTrialSetupCommand finishTrialSetupCommand = new FinishTrialSetupCommand(enabled);
        viewCommands.beforeApply(finishTrialSetupCommand);

        if (hasNotView()) {
            return;
        }

        for (TrialSetupView view : views) {
            view.finishTrialSetup(enabled);
        }

        // Dropped from the queue here, so a view that attaches after a delivered call does not see
        // finishTrialSetup again.
        viewCommands.afterApply(finishTrialSetupCommand);
    }
}
