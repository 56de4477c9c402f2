/*
 * Moxy view state that stands between the caller and every attached auth-flow view. Each interface
 * method wraps its call in a command object and hands it to viewCommands.beforeApply so the
 * command's strategy can record it. It then returns early if no view is attached; otherwise it
 * calls the same method on each attached view and finishes with afterApply, which lets the
 * strategy drop or keep the command. Queued commands are later replayed to a newly attached view
 * through each command's apply method. Every command uses OneExecutionStateStrategy except
 * InitViewCommand, which uses AddToEndSingleStrategy.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements the view interface itself, so callers use it as if it were the screen and need not
 * know whether one currently exists.
 */
public class AuthFlowViewState extends MvpViewState<AuthFlowView> implements AuthFlowView {

    @Override
    public void restartFlow() {
        RestartFlowCommand restartFlowCommand = new RestartFlowCommand();
        // The command is recorded before the attachment check so that a call made while no view is
        // attached is not lost; it waits in the queue and is applied when a view attaches.
        viewCommands.beforeApply(restartFlowCommand);

        // Returning here skips afterApply, so a one-shot command stays queued for the next view to
        // attach instead of being removed.
        if (hasNotView()) return;

        // Fans out to every attached view: with two views attached, restartFlow runs twice, once
        // on each.
        for (AuthFlowView view : views)
            view.restartFlow();

        // For OneExecutionStateStrategy this removes the command from the queue, so a later
        // reattach does not restart the flow a second time.
        viewCommands.afterApply(restartFlowCommand);
    }

    @Override
    public void initView() {
        // AddToEndSingleStrategy removes any earlier InitViewCommand from the queue and appends
        // this one, so the queue holds at most one.
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.initView();

        // That strategy does nothing after applying, so the command stays queued and initView runs
        // again on every view that attaches later.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showNetworkError();

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    @Override
    public void showExpiredTokenError() {
        ShowExpiredTokenErrorCommand showExpiredTokenErrorCommand = new ShowExpiredTokenErrorCommand();
        viewCommands.beforeApply(showExpiredTokenErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showExpiredTokenError();

        viewCommands.afterApply(showExpiredTokenErrorCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.navigateUp();

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showProgressDialog();

        viewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        // Show and hide are separate one-shot commands; if show and then hide are both called
        // while no view is attached, the next attach replays them in that order and the dialog
        // ends up hidden.
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.hideProgressDialog();

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showUnexpectedError();

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    @Override
    public void showThrottlingError(int seconds) {
        // The seconds value is captured in the command, so a queued call replays with the same
        // number: 30 stays 30 when a view attaches later.
        ShowThrottlingErrorCommand showThrottlingErrorCommand = new ShowThrottlingErrorCommand(seconds);
        viewCommands.beforeApply(showThrottlingErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showThrottlingError(seconds);

        viewCommands.afterApply(showThrottlingErrorCommand);
    }

    @Override
    public void updateConfirmButtonEnabling(boolean isEnabled) {
        // Each call queues its own command with its own flag; calls of false and then true made
        // while detached both replay in that order, leaving the button enabled.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand = new UpdateConfirmButtonEnablingCommand(isEnabled);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.updateConfirmButtonEnabling(isEnabled);

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    @Override
    public void finishFlowWithSuccess() {
        FinishFlowWithSuccessCommand finishFlowWithSuccessCommand = new FinishFlowWithSuccessCommand();
        // With no view attached, the finish is held until a view attaches and is then delivered
        // once.
        viewCommands.beforeApply(finishFlowWithSuccessCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.finishFlowWithSuccess();

        viewCommands.afterApply(finishFlowWithSuccessCommand);
    }

    @Override
    public void showSomethingWentWrongError() {
        ShowSomethingWentWrongErrorCommand showSomethingWentWrongErrorCommand = new ShowSomethingWentWrongErrorCommand();
        viewCommands.beforeApply(showSomethingWentWrongErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showSomethingWentWrongError();

        viewCommands.afterApply(showSomethingWentWrongErrorCommand);
    }

    @Override
    public void showAuthyTokenError(String errorMessage) {
        // The message string is held by the command until it is delivered; a null message is
        // forwarded unchanged.
        ShowAuthyTokenErrorCommand showAuthyTokenErrorCommand = new ShowAuthyTokenErrorCommand(errorMessage);
        viewCommands.beforeApply(showAuthyTokenErrorCommand);

        if (hasNotView()) return;

        for (AuthFlowView view : views)
            view.showAuthyTokenError(errorMessage);

        viewCommands.afterApply(showAuthyTokenErrorCommand);
    }

    /**
     * Each command class fixes a tag equal to the method name and a strategy class; apply replays
     * the call on a single view when the queue is restored.
     */
    public class NavigateUpCommand extends ViewCommand<AuthFlowView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<AuthFlowView> {
        InitViewCommand() {
            // The only command here that is kept across attaches; its strategy replaces an earlier
            // command of the same class rather than stacking a second one.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.initView();
        }
    }

    public class RestartFlowCommand extends ViewCommand<AuthFlowView> {
        RestartFlowCommand() {
            super("restartFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.restartFlow();
        }
    }

    public class ShowExpiredTokenErrorCommand extends ViewCommand<AuthFlowView> {
        ShowExpiredTokenErrorCommand() {
            super("showExpiredTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showExpiredTokenError();
        }
    }

    public class FinishFlowWithSuccessCommand extends ViewCommand<AuthFlowView> {
        FinishFlowWithSuccessCommand() {
            super("finishFlowWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.finishFlowWithSuccess();
        }
    }


    public class ShowProgressDialogCommand extends ViewCommand<AuthFlowView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<AuthFlowView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<AuthFlowView> {
        /**
         * The value captured at call time, which apply passes back unchanged.
         */
        public final boolean enabled;

        UpdateConfirmButtonEnablingCommand(boolean enabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.updateConfirmButtonEnabling(enabled);
        }
    }

    public class ShowAuthyTokenErrorCommand extends ViewCommand<AuthFlowView> {
        /**
         * Holds the errorMessage argument of showAuthyTokenError.
         */
        public final String error;

        ShowAuthyTokenErrorCommand(String error) {
            super("showAuthyTokenError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showAuthyTokenError(error);
        }
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<AuthFlowView> {
        /**
         * The seconds argument as given; no range check is made here or in apply.
         */
        public final int seconds;

        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showThrottlingError(seconds);
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<AuthFlowView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showNetworkError();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<AuthFlowView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    /**
     * Carries no data, so every instance replays the same parameterless call.
     */
    public class ShowSomethingWentWrongErrorCommand extends ViewCommand<AuthFlowView> {
        ShowSomethingWentWrongErrorCommand() {
            super("showSomethingWentWrongError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthFlowView mvpView) {
            mvpView.showSomethingWentWrongError();
        }
    }
}
