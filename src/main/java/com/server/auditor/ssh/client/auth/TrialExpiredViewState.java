/*
 * Queues the four TrialExpiredView calls through Moxy and forwards them to attached views. Each
 * method builds its command and registers it with beforeApply. It returns early if no view is
 * attached; otherwise it calls every attached view and then afterApply. All four commands use
 * OneExecutionStateStrategy. Each call therefore reaches the attached views once, or the next view
 * to attach if none is attached, and is then dropped rather than replayed.
 */
package com.server.auditor.ssh.client.auth;

import java.util.Iterator;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TrialExpiredViewState extends MvpViewState<TrialExpiredView> implements TrialExpiredView {

    @Override
    public void showFetchingAccountScreen() {
        TrialExpiredViewState.ShowFetchingAccountScreenCommand command = new TrialExpiredViewState.ShowFetchingAccountScreenCommand();
        // Registered first, so a call made with no view attached is kept for the next view.
        this.viewCommands.beforeApply(command);
        if(hasNotView()) return;

        Iterator iterator = this.views.iterator();

        while (iterator.hasNext()) {
            TrialExpiredView view = (TrialExpiredView)iterator.next();
            view.showFetchingAccountScreen();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void navigateToTeamTrialExpiredScreen(boolean animate) {
        // The parameter is named animate here but is stored in the command's animated field; its
        // value passes through unchanged.
        NavigateToTeamTrialExpiredScreenCommand command = new NavigateToTeamTrialExpiredScreenCommand(animate);
        this.viewCommands.beforeApply(command);
        if(hasNotView()) return;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            TrialExpiredView view = (TrialExpiredView)iterator.next();
            view.navigateToTeamTrialExpiredScreen(animate);
        }

        // Dropping the command after delivery stops a reattached view from navigating a second
        // time.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void finishScreen() {
        // Finishing runs once and is not replayed to a view that attaches afterwards.
        FinishScreenCommand command = new FinishScreenCommand();
        this.viewCommands.beforeApply(command);
        if(hasNotView()) return;

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            TrialExpiredView view = (TrialExpiredView)iterator.next();
            view.finishScreen();
        }

        this.viewCommands.afterApply(command);
    }

    @Override
    public void navigateToPremiumExpiredScreen(boolean animate) {
        NavigateToPremiumExpiredScreenCommand command = new NavigateToPremiumExpiredScreenCommand(animate);
        this.viewCommands.beforeApply(command);
        // Same early return as the other methods: the command stays queued until a view attaches.
        if(hasNotView()){
            return;
        }

        Iterator iterator = this.views.iterator();

        while(iterator.hasNext()) {
            TrialExpiredView view = (TrialExpiredView)iterator.next();
            view.navigateToPremiumExpiredScreen(animate);
        }

        this.viewCommands.afterApply(command);
    }

    /**
     * Each command stores any argument in a final field and passes it back in apply, which Moxy
     * calls when it delivers a queued command.
     */
    public class FinishScreenCommand extends ViewCommand<TrialExpiredView> {

        FinishScreenCommand() {
            super("finishScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TrialExpiredView view) {
            view.finishScreen();
        }
    }

    public class ShowFetchingAccountScreenCommand extends ViewCommand<TrialExpiredView> {

        ShowFetchingAccountScreenCommand() {
            super("showFetchingAccountScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TrialExpiredView view) {
            view.showFetchingAccountScreen();
        }
    }

    /**
     * Keeps the animated flag so a queued navigation runs with the same animation choice when a
     * view finally receives it.
     */
    public class NavigateToTeamTrialExpiredScreenCommand extends ViewCommand<TrialExpiredView> {

        public final boolean animated;

        NavigateToTeamTrialExpiredScreenCommand(boolean animated) {
            super("navigateToTeamTrialExpiredScreen", OneExecutionStateStrategy.class);

            this.animated = animated;
        }

        @Override
        public void apply(TrialExpiredView view) {
            view.navigateToTeamTrialExpiredScreen(NavigateToTeamTrialExpiredScreenCommand.this.animated);
        }
    }

    /**
     * Mirrors the team trial command with its own tag and target method.
     */
    public class NavigateToPremiumExpiredScreenCommand extends ViewCommand<TrialExpiredView> {

        public final boolean animated;

        NavigateToPremiumExpiredScreenCommand(boolean animated) {
            super("navigateToPremiumExpiredScreen", OneExecutionStateStrategy.class);

            this.animated = animated;
        }

        @Override
        public void apply(TrialExpiredView view) {
            view.navigateToPremiumExpiredScreen(NavigateToPremiumExpiredScreenCommand.this.animated);
        }
    }

}
