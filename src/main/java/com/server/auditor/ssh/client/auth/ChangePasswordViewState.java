/*
 * Moxy view state for the change-password screen. Each method turns the call into a command, lets
 * the command's strategy record it through viewCommands.beforeApply, and stops if no view is
 * attached; otherwise it invokes the method on each attached view and then calls afterApply.
 * Commands recorded while no view is attached wait in the queue and are replayed through their
 * apply methods when a view attaches. initView and prepareViewForSSO use AddToEndSingleStrategy,
 * so the latest of each stays queued and reruns on every attach; the rest use
 * OneExecutionStateStrategy and are removed once delivered.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Stands in for the view, so callers can invoke these methods whether or not a screen currently
 * exists.
 */
public class ChangePasswordViewState extends MvpViewState<ChangePasswordView> implements ChangePasswordView {

    @Override
    public void showIncorrectOldPassphraseError() {
        ShowIncorrectOldPassphraseErrorCommand showIncorrectOldPassphraseErrorCommand = new ShowIncorrectOldPassphraseErrorCommand();
        // The command is queued before the attachment check, so a call made with no view attached
        // is kept for later.
        viewCommands.beforeApply(showIncorrectOldPassphraseErrorCommand);

        // Returning here skips afterApply, which leaves a one-shot command queued for the next
        // view to attach.
        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showIncorrectOldPassphraseError();

        // Removes the one-shot command, so the error is not shown again when the screen is
        // recreated.
        viewCommands.afterApply(showIncorrectOldPassphraseErrorCommand);
    }

    @Override
    public void clearSensitiveData() {
        ClearSensitiveDataCommand clearSensitiveDataCommand = new ClearSensitiveDataCommand();
        // Like every one-shot command, this runs on the views attached now or, if there are none,
        // on the first view to attach; views that attach after that do not receive it.
        viewCommands.beforeApply(clearSensitiveDataCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.clearSensitiveData();

        viewCommands.afterApply(clearSensitiveDataCommand);
    }

    @Override
    public void showChangePasswordBlocked() {
        ShowChangePasswordBlockedCommand showChangePasswordBlockedCommand = new ShowChangePasswordBlockedCommand();
        viewCommands.beforeApply(showChangePasswordBlockedCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showChangePasswordBlocked();

        viewCommands.afterApply(showChangePasswordBlockedCommand);
    }

    @Override
    public void showIncorrectOldPasswordError() {
        ShowIncorrectOldPasswordErrorCommand showIncorrectOldPasswordErrorCommand = new ShowIncorrectOldPasswordErrorCommand();
        viewCommands.beforeApply(showIncorrectOldPasswordErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showIncorrectOldPasswordError();

        viewCommands.afterApply(showIncorrectOldPasswordErrorCommand);
    }

    @Override
    public void initView() {
        // Any earlier InitViewCommand is removed from the queue and this one is appended, so at
        // most one is kept.
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.initView();

        // afterApply leaves this command queued, so initView is replayed each time a view
        // attaches.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showTwoFactorVerifyCodeScreen(String oldPassword, String newPassword) {
        // Both strings stay in this command while it is queued; it is removed only after it has
        // been delivered to a view.
        ShowTwoFactorVerifyCodeScreenCommand cmd = new ShowTwoFactorVerifyCodeScreenCommand(oldPassword, newPassword);
        viewCommands.beforeApply(cmd);

        if (hasNotView()) return;

        // Every attached view receives the same two strings; if none is attached, the first view
        // to attach gets them on replay.
        for (ChangePasswordView view : views)
            view.showTwoFactorVerifyCodeScreen(oldPassword, newPassword);

        viewCommands.afterApply(cmd);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showNetworkError();

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.navigateUp();

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showProgressDialog();

        viewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.hideProgressDialog();

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void showChangePasswordError() {
        ShowChangePasswordErrorCommand showChangePasswordErrorCommand = new ShowChangePasswordErrorCommand();
        viewCommands.beforeApply(showChangePasswordErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showChangePasswordError();

        viewCommands.afterApply(showChangePasswordErrorCommand);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showUnexpectedError();

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    @Override
    public void showErrorSnackBar(String errorMessage) {
        // errorMessage is captured, so a replayed snackbar shows the text from this call rather
        // than from a later one.
        ShowErrorSnackBarCommand showErrorSnackBarCommand = new ShowErrorSnackBarCommand(errorMessage);
        viewCommands.beforeApply(showErrorSnackBarCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showErrorSnackBar(errorMessage);

        viewCommands.afterApply(showErrorSnackBarCommand);
    }

    @Override
    public void showThrottlingError(int seconds) {
        // seconds is stored as given, so 60 replays as 60; no range check is made here.
        ShowThrottlingErrorCommand showThrottlingErrorCommand = new ShowThrottlingErrorCommand(seconds);
        viewCommands.beforeApply(showThrottlingErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showThrottlingError(seconds);

        viewCommands.afterApply(showThrottlingErrorCommand);
    }

    @Override
    public void finishWithSuccess() {
        // finishWithSuccess comes from the base flow interface and, like the other one-shot
        // commands, is delivered once.
        FinishWithSuccessCommand finishFlowWithSuccessCommand = new FinishWithSuccessCommand();
        viewCommands.beforeApply(finishFlowWithSuccessCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.finishWithSuccess();

        viewCommands.afterApply(finishFlowWithSuccessCommand);
    }

    @Override
    public void showChangePassphraseError() {
        ShowChangePassphraseErrorCommand showChangePassphraseErrorCommand = new ShowChangePassphraseErrorCommand();
        viewCommands.beforeApply(showChangePassphraseErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.showChangePassphraseError();

        viewCommands.afterApply(showChangePassphraseErrorCommand);
    }

    @Override
    public void prepareViewForSSO() {
        // AddToEndSingleStrategy keeps only the newest PrepareViewForSSOCommand: calling this
        // twice leaves one command, and it is reapplied on every later view attach.
        PrepareViewForSSOCommand prepareViewForSSOCommand = new PrepareViewForSSOCommand();
        viewCommands.beforeApply(prepareViewForSSOCommand);

        if (hasNotView()) return;

        for (ChangePasswordView view : views)
            view.prepareViewForSSO();

        viewCommands.afterApply(prepareViewForSSOCommand);
    }

    /**
     * Each command class fixes a tag equal to the method name and a strategy class; apply replays
     * the call on a single view when the queue is restored.
     */
    public class FinishWithSuccessCommand extends ViewCommand<ChangePasswordView> {
        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    public class NavigateUpCommand extends ViewCommand<ChangePasswordView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<ChangePasswordView> {
        InitViewCommand() {
            // Kept across attaches; its strategy replaces an earlier command of the same class
            // rather than stacking a second one.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.initView();
        }
    }

    public class ClearSensitiveDataCommand extends ViewCommand<ChangePasswordView> {
        ClearSensitiveDataCommand() {
            super("clearSensitiveData", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.clearSensitiveData();
        }
    }

    public class ShowIncorrectOldPassphraseErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowIncorrectOldPassphraseErrorCommand() {
            super("showIncorrectOldPassphraseError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showIncorrectOldPassphraseError();
        }
    }

    public class ShowChangePassphraseErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowChangePassphraseErrorCommand() {
            super("showChangePassphraseError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showChangePassphraseError();
        }
    }

    public class PrepareViewForSSOCommand extends ViewCommand<ChangePasswordView> {
        PrepareViewForSSOCommand() {
            // Retained like initView, matching the @AddToEndSingle annotation on the interface
            // method.
            super("prepareViewForSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.prepareViewForSSO();
        }
    }

    public class ShowChangePasswordErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowChangePasswordErrorCommand() {
            super("showChangePasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showChangePasswordError();
        }
    }

    public class ShowChangePasswordBlockedCommand extends ViewCommand<ChangePasswordView> {
        ShowChangePasswordBlockedCommand() {
            super("showChangePasswordBlocked", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showChangePasswordBlocked();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<ChangePasswordView> {
        /**
         * The value captured at call time, which apply passes back unchanged.
         */
        public final int seconds;

        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showThrottlingError(seconds);
        }
    }

    public class ShowIncorrectOldPasswordErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowIncorrectOldPasswordErrorCommand() {
            super("showIncorrectOldPasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showIncorrectOldPasswordError();
        }
    }

    public class ShowErrorSnackBarCommand extends ViewCommand<ChangePasswordView> {
        /**
         * Holds the errorMessage argument; a null value is forwarded as is.
         */
        public final String error;

        ShowErrorSnackBarCommand(String error) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showErrorSnackBar(error);
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<ChangePasswordView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showNetworkError();
        }
    }

    public class ShowTwoFactorVerifyCodeScreenCommand extends ViewCommand<ChangePasswordView> {
        /**
         * Public final fields that keep the two strings captured at call time for delivery or
         * replay.
         */
        public final String oldPassword;
        public final String newPassword;

        ShowTwoFactorVerifyCodeScreenCommand(String oldPassword, String newPassword) {
            super("showTwoFactorVerifyCodeScreen", OneExecutionStateStrategy.class);
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            // Replays with the captured values, not with whatever the screen holds when it
            // reattaches.
            mvpView.showTwoFactorVerifyCodeScreen(this.oldPassword, this.newPassword);
        }
    }

    /**
     * If show and then hide are both queued while no view is attached, a later attach replays them
     * in call order, so the dialog ends up hidden.
     */
    public class HideProgressDialogCommand extends ViewCommand<ChangePasswordView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<ChangePasswordView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView mvpView) {
            mvpView.showProgressDialog();
        }
    }
}
