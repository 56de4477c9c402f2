/*
 * Implements ChangePasswordView2 as a Moxy view state that sits between the presenter and any
 * attached views. Each interface call is wrapped in a small command object that carries its
 * arguments. The command is handed to the shared command queue and then forwarded directly to
 * every attached view. The queue's strategy decides what is kept: one-execution commands wait only
 * until a view first receives them. initView uses add-to-end-single and stays in the state, so a
 * view attached later is initialised too. Every method follows the same order (beforeApply, view
 * check, loop, afterApply), and replay depends on that order.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Inherits the views set, the viewCommands queue and hasNotView from MvpViewState; the presenter
 * calls these methods instead of the real view, so calls made while the screen is detached are not
 * lost.
 */
public class ChangePasswordViewState2 extends MvpViewState<ChangePasswordView2> implements ChangePasswordView2 {

    /**
     * Captures one showEmptyTokenError call so the queue can replay it later through apply; it
     * carries no arguments because the interface method takes none.
     */
    public class ShowEmptyTokenErrorCommand extends ViewCommand<ChangePasswordView2> {

        ShowEmptyTokenErrorCommand() {
            // The name passed here is the same as the view method that apply invokes, and the
            // strategy class tells the queue to drop the command once it has been delivered.
            super("showEmptyTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showEmptyTokenError();
        }
    }

    @Override
    public void showEmptyTokenError() {
        ShowEmptyTokenErrorCommand showEmptyTokenErrorCommand
                = new ShowEmptyTokenErrorCommand();
        // The command enters the queue before the view check, so a call made with no view attached
        // is still recorded and reaches the view when one attaches.
        this.viewCommands.beforeApply(showEmptyTokenErrorCommand);

        // With no views the method stops here and skips afterApply, leaving the one-execution
        // command in the queue; on attach Moxy applies it and then removes it.
        if (hasNotView()) return;

        // For live delivery each attached view gets the direct call rather than the command's
        // apply, so the arguments pass straight through.
        for (ChangePasswordView2 view : this.views) {
            view.showEmptyTokenError();
        }

        // For a one-execution strategy this removes the command that beforeApply added, so a view
        // attached later does not see this error again.
        this.viewCommands.afterApply(showEmptyTokenErrorCommand);
    }

    public class ShowChangePasswordErrorCommand extends ViewCommand<ChangePasswordView2> {

        ShowChangePasswordErrorCommand() {
            super("showChangePasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showChangePasswordError();
        }
    }

    @Override
    public void showChangePasswordError() {
        ShowChangePasswordErrorCommand showChangePasswordErrorCommand
                = new ShowChangePasswordErrorCommand();
        this.viewCommands.beforeApply(showChangePasswordErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showChangePasswordError();
        }

        this.viewCommands.afterApply(showChangePasswordErrorCommand);
    }

    public class ShowChangePasswordBlockedCommand extends ViewCommand<ChangePasswordView2> {

        ShowChangePasswordBlockedCommand() {
            super("showChangePasswordBlocked", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showChangePasswordBlocked();
        }
    }

    @Override
    public void showChangePasswordBlocked() {
        ShowChangePasswordBlockedCommand showChangePasswordBlockedCommand
                = new ShowChangePasswordBlockedCommand();
        this.viewCommands.beforeApply(showChangePasswordBlockedCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showChangePasswordBlocked();
        }

        this.viewCommands.afterApply(showChangePasswordBlockedCommand);
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<ChangePasswordView2> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand
                = new ShowUnexpectedErrorCommand();
        this.viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showUnexpectedError();
        }

        this.viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    public class ShowBadRequestErrorCommand extends ViewCommand<ChangePasswordView2> {

        ShowBadRequestErrorCommand() {
            super("showBadRequestError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showBadRequestError();
        }
    }

    @Override
    public void showBadRequestError() {
        ShowBadRequestErrorCommand showBadRequestErrorCommand
                = new ShowBadRequestErrorCommand();
        this.viewCommands.beforeApply(showBadRequestErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showBadRequestError();
        }

        this.viewCommands.afterApply(showBadRequestErrorCommand);
    }

    public class ShowErrorSnackBarCommand extends ViewCommand<ChangePasswordView2> {
        /**
         * Holds the snackbar text so a deferred apply shows the same string the presenter passed;
         * the reference is stored as given, null included.
         */
        public final String value;

        ShowErrorSnackBarCommand(String value) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showErrorSnackBar(this.value);
        }
    }

    @Override
    public void showErrorSnackBar(String value) {
        ShowErrorSnackBarCommand showErrorSnackBarCommand
                = new ShowErrorSnackBarCommand(value);
        this.viewCommands.beforeApply(showErrorSnackBarCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showErrorSnackBar(value);
        }

        this.viewCommands.afterApply(showErrorSnackBarCommand);
    }

    /**
     * Unlike the other commands here, initView uses add-to-end-single: queuing it removes any
     * earlier initView command and appends the new one, so the state holds at most one.
     */
    public class InitViewCommand extends ViewCommand<ChangePasswordView2> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand
                = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.initView();
        }

        // With add-to-end-single, afterApply leaves the command in place, so every view attached
        // afterwards, including a recreated one, is initialised as well.
        this.viewCommands.afterApply(initViewCommand);
    }

    /**
     * navigateUp and finishWithSuccess come from the parent view interface; both are
     * one-execution, so a navigation queued while detached happens once on attach and is not
     * repeated on later attaches.
     */
    public class NavigateUpCommand extends ViewCommand<ChangePasswordView2> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand
                = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.navigateUp();
        }

        this.viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * Showing and hiding the progress dialog are separate one-execution commands; if both are
     * issued while detached, both stay queued and replay in call order, show then hide, leaving
     * the dialog hidden.
     */
    public class ShowProgressDialogCommand extends ViewCommand<ChangePasswordView2> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showProgressDialog();
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand
                = new ShowProgressDialogCommand();
        this.viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showProgressDialog();
        }

        this.viewCommands.afterApply(showProgressDialogCommand);
    }

    public class HideProgressDialogCommand extends ViewCommand<ChangePasswordView2> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand
                = new HideProgressDialogCommand();
        this.viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.hideProgressDialog();
        }

        this.viewCommands.afterApply(hideProgressDialogCommand);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<ChangePasswordView2> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand
                = new ShowNetworkErrorCommand();
        this.viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showNetworkError();
        }

        this.viewCommands.afterApply(showNetworkErrorCommand);
    }

    /**
     * Stores the int argument so a deferred apply passes the same number: showThrottlingError(30)
     * with no view stores value 30, and the view later receives showThrottlingError(30) exactly
     * once.
     */
    public class ShowThrottlingErrorCommand extends ViewCommand<ChangePasswordView2> {
        public final int value;

        ShowThrottlingErrorCommand(int value) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showThrottlingError(this.value);
        }
    }

    @Override
    public void showThrottlingError(int value) {
        ShowThrottlingErrorCommand showThrottlingErrorCommand
                = new ShowThrottlingErrorCommand(value);
        this.viewCommands.beforeApply(showThrottlingErrorCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showThrottlingError(value);
        }

        this.viewCommands.afterApply(showThrottlingErrorCommand);
    }

    public class FinishWithSuccessCommand extends ViewCommand<ChangePasswordView2> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    /**
     * Queued like the errors, so a success reported while no view is attached is still delivered
     * to the first view that attaches.
     */
    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand finishWithSuccessCommand
                = new FinishWithSuccessCommand();
        this.viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.finishWithSuccess();
        }

        this.viewCommands.afterApply(finishWithSuccessCommand);
    }

    /**
     * Remembers the requested flag; because the strategy is one-execution, a reattached view is
     * not given the last flag again once the command has been delivered.
     */
    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<ChangePasswordView2> {
        public final boolean enabled;

        UpdateConfirmButtonEnablingCommand(boolean enabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.updateConfirmButtonEnabling(this.enabled);
        }
    }

    @Override
    public void updateConfirmButtonEnabling(boolean enabled) {
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand
                = new UpdateConfirmButtonEnablingCommand(enabled);
        this.viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.updateConfirmButtonEnabling(enabled);
        }

        this.viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    /**
     * showErrorMessage and showErrorSnackBar both carry a String but are distinct commands, so
     * queuing one never removes the other.
     */
    public class ShowErrorMessageCommand extends ViewCommand<ChangePasswordView2> {
        public final String message;

        ShowErrorMessageCommand(String message) {
            super("showErrorMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChangePasswordView2 mvpView) {
            mvpView.showErrorMessage(this.message);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        ShowErrorMessageCommand showErrorMessageCommand
                = new ShowErrorMessageCommand(message);
        this.viewCommands.beforeApply(showErrorMessageCommand);

        if (hasNotView()) return;

        for (ChangePasswordView2 view : this.views) {
            view.showErrorMessage(message);
        }

        this.viewCommands.afterApply(showErrorMessageCommand);
    }


}
