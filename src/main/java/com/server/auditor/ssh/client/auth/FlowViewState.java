/*
 * Records each call a presenter makes on TokenFlowView and passes it on to whatever views are
 * attached, so a view that attaches later still gets the commands it is owed. Every method builds
 * a command holding its arguments and hands it to viewCommands.beforeApply. It then forwards the
 * call to each attached view and calls afterApply. When no view is attached, the method returns
 * right after queuing, and the command is applied on attach. Only initView uses
 * AddToEndSingleStrategy and survives application; the other twelve commands use
 * OneExecutionStateStrategy and are dropped once applied.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Stands in for the view on the presenter side; the inherited views collection holds the currently
 * attached views and may be empty.
 */
public class FlowViewState extends MvpViewState<TokenFlowView> implements TokenFlowView {


    @Override
    public void restartFlow() {
        // Restarting is a one-off: it is applied to the current views, or to the first view to
        // attach if none is attached, and then discarded so a recreated view does not restart
        // again.
        RestartFlowCommand restartFlowCommand = new RestartFlowCommand();
        // beforeApply comes before the attachment check so the command is queued even when no view
        // can receive it yet.
        viewCommands.beforeApply(restartFlowCommand);

        // Returning here skips afterApply, so the command stays queued and is applied when a view
        // attaches.
        if (hasNotView()) return;

        // Each attached view gets the call directly, in the order the views collection yields
        // them.
        for (TokenFlowView view : views) {
            view.restartFlow();
        }

        // afterApply removes one-execution commands now that the attached views have run them.
        viewCommands.afterApply(restartFlowCommand);
    }

    /**
     * The queue stores this command; its apply replays restartFlow on a view that attaches after
     * the call.
     */
    public class RestartFlowCommand extends ViewCommand<TokenFlowView> {
        RestartFlowCommand() {
            super("restartFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.restartFlow();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Under AddToEndSingleStrategy, an earlier queued initView is removed and this one is
        // added at the end, so two calls made while detached leave a single initView to replay.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.initView();
        }

        // afterApply keeps this command queued, so every later attach, such as after the view is
        // recreated, runs initView again.
        viewCommands.afterApply(initViewCommand);
    }

    public class InitViewCommand extends ViewCommand<TokenFlowView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.initView();
        }
    }

    @Override
    public void showNetworkError() {
        // Network errors are shown once; a view that attaches after the command was applied does
        // not see the error again.
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<TokenFlowView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showNetworkError();
        }
    }

    @Override
    public void showExpiredTokenError() {
        // Like the other errors, the expired token error is queued only until one delivery and is
        // not replayed on reattach.
        ShowExpiredTokenErrorCommand showExpiredTokenErrorCommand = new ShowExpiredTokenErrorCommand();
        viewCommands.beforeApply(showExpiredTokenErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showExpiredTokenError();
        }

        viewCommands.afterApply(showExpiredTokenErrorCommand);
    }

    public class ShowExpiredTokenErrorCommand extends ViewCommand<TokenFlowView> {
        ShowExpiredTokenErrorCommand() {
            super("showExpiredTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showExpiredTokenError();
        }
    }

    @Override
    public void navigateUp() {
        // Navigation runs once, so returning to a recreated view does not navigate up a second
        // time.
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    public class NavigateUpCommand extends ViewCommand<TokenFlowView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.navigateUp();
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        // Show and hide are separate one-execution commands kept in call order; if both are called
        // while detached, a view attaching later applies show and then hide, ending with the
        // dialog hidden.
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    public class ShowProgressDialogCommand extends ViewCommand<TokenFlowView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        // When a view is attached, hide reaches it right away and the command is dropped
        // afterwards.
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    public class HideProgressDialogCommand extends ViewCommand<TokenFlowView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.hideProgressDialog();
        }
    }

    @Override
    public void showUnexpectedError() {
        // Carries no arguments; the view decides what to display for an unexpected error.
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<TokenFlowView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showUnexpectedError();
        }
    }

    @Override
    public void showThrottlingError(int seconds) {
        // For showThrottlingError(30) with no view attached, the command holding 30 is queued and
        // the method returns. When a view attaches, it receives showThrottlingError(30) once and
        // the command is removed.
        ShowThrottlingErrorCommand showThrottlingErrorCommand = new ShowThrottlingErrorCommand(seconds);
        viewCommands.beforeApply(showThrottlingErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showThrottlingError(seconds);
        }

        viewCommands.afterApply(showThrottlingErrorCommand);
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<TokenFlowView> {

        /**
         * Kept on the command so replay passes the same count the presenter gave; the value is not
         * checked or changed here.
         */
        public final int seconds;

        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showThrottlingError(seconds);
        }
    }

    @Override
    public void updateConfirmButtonEnabling(boolean isEnabled) {
        // The flag travels inside the command, so a late view receives this call's value. Because
        // the command runs once, a view that reattaches afterwards gets no enabling update from
        // this state.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand = new UpdateConfirmButtonEnablingCommand(isEnabled);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.updateConfirmButtonEnabling(isEnabled);
        }

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<TokenFlowView> {

        public final boolean isEnabled;

        UpdateConfirmButtonEnablingCommand(boolean isEnabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(TokenFlowView view) {
            view.updateConfirmButtonEnabling(isEnabled);
        }
    }

    @Override
    public void finishFlowWithSuccess() {
        // Finishing the flow is delivered once and then dropped, so a view recreated after success
        // is not finished a second time by this state.
        FinishFlowWithSuccessCommand finishFlowWithSuccessCommand = new FinishFlowWithSuccessCommand();
        viewCommands.beforeApply(finishFlowWithSuccessCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.finishFlowWithSuccess();
        }

        viewCommands.afterApply(finishFlowWithSuccessCommand);
    }

    public class FinishFlowWithSuccessCommand extends ViewCommand<TokenFlowView> {
        FinishFlowWithSuccessCommand() {
            super("finishFlowWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.finishFlowWithSuccess();
        }
    }

    @Override
    public void showSomethingWentWrongError() {
        // Delivered once to the attached views, or to the first view that attaches, then dropped
        // like the other errors.
        ShowSomethingWentWrongErrorCommand showSomethingWentWrongErrorCommand = new ShowSomethingWentWrongErrorCommand();
        viewCommands.beforeApply(showSomethingWentWrongErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showSomethingWentWrongError();
        }

        viewCommands.afterApply(showSomethingWentWrongErrorCommand);
    }

    public class ShowSomethingWentWrongErrorCommand extends ViewCommand<TokenFlowView> {
        ShowSomethingWentWrongErrorCommand() {
            super("showSomethingWentWrongError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TokenFlowView view) {
            view.showSomethingWentWrongError();
        }
    }

    @Override
    public void showAuthyTokenError(String errorMessage) {
        // errorMessage is passed through exactly as given, for the view to display.
        ShowAuthyTokenErrorCommand showAuthyTokenErrorCommand = new ShowAuthyTokenErrorCommand(errorMessage);
        viewCommands.beforeApply(showAuthyTokenErrorCommand);

        if (hasNotView()) return;

        for (TokenFlowView view : views) {
            view.showAuthyTokenError(errorMessage);
        }

        viewCommands.afterApply(showAuthyTokenErrorCommand);
    }

    public class ShowAuthyTokenErrorCommand extends ViewCommand<TokenFlowView> {

        /**
         * Holds the message for apply, which runs when the command is replayed to a view that
         * attached after the call.
         */
        public final String errorMessage;

        ShowAuthyTokenErrorCommand(String errorMessage) {
            super("showAuthyTokenError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(TokenFlowView view) {
            // The queue invokes apply for a late-attaching view; it repeats the direct call made
            // in showAuthyTokenError.
            view.showAuthyTokenError(errorMessage);
        }
    }
}
