/*
 * Sits between a presenter and its TwoFactorAuthView instances, recording each call as a
 * ViewCommand in the inherited viewCommands queue and forwarding it to every attached view. Only
 * initView is AddToEndSingle, kept and replayed on each later attach. The other eleven commands
 * use OneExecutionStateStrategy: they are queued by beforeApply and removed by afterApply once
 * views have run them. Because the no-view check returns before afterApply, calls made while
 * nothing is attached accumulate in call order and are applied to the next view that attaches.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TwoFactorAuthViewState extends MvpViewState<TwoFactorAuthView>
        implements TwoFactorAuthView {

    /**
     * Delivered to the views attached at call time, or otherwise to the first view to attach, and
     * then dropped.
     */
    public class NavigateUpCommand extends ViewCommand<TwoFactorAuthView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.navigateUp();
        }
    }

    /**
     * This is the one AddToEndSingle command here; a second initView call replaces the queued one
     * rather than adding another.
     */
    public class InitViewCommand extends ViewCommand<TwoFactorAuthView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.initView();
        }
    }

    public class ShowOtpTokenErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowOtpTokenErrorCommand() {
            super("showOTPTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showOtpTokenError();
        }
    }

    /**
     * It carries no payload, and every empty-code notice queued while detached is shown once each
     * to the next view.
     */
    public class ShowEmptyTwoFactorCodeErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowEmptyTwoFactorCodeErrorCommand() {
            super("showEmptyTwoFactorCodeError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showEmptyTwoFactorCodeError();
        }
    }

    public class ShowSignInIsBlockedDialogCommand extends ViewCommand<TwoFactorAuthView> {

        /**
         * Captured at call time so a replay passes the same resource id. A null is stored and
         * forwarded unchanged.
         */
        public final Integer messageResId;

        ShowSignInIsBlockedDialogCommand(Integer messageResId) {
            super("showSignInIsBlockedDialog", OneExecutionStateStrategy.class);
            this.messageResId = messageResId;
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showSignInIsBlockedDialog(messageResId);
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    /**
     * Stores the message reference as given, with no null check, and passes it unchanged on apply
     * or replay.
     */
    public class ShowErrorMessageCommand extends ViewCommand<TwoFactorAuthView> {

        public final String message;

        ShowErrorMessageCommand(String message) {
            super("showErrorMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showErrorMessage(message);
        }
    }

    /**
     * Holds the response model until delivery; if no view is attached it waits in the queue and
     * the first view to attach takes it once.
     */
    public class FinishLoginRequireTwoFactorCodeFlowCommand extends ViewCommand<TwoFactorAuthView> {

        public final Login2faAuthResponseModel model;

        FinishLoginRequireTwoFactorCodeFlowCommand(Login2faAuthResponseModel model) {
            super("finishLoginRequireTwoFactorCodeFlow", OneExecutionStateStrategy.class);
            this.model = model;
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.finishLoginRequireTwoFactorCodeFlow(model);
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<TwoFactorAuthView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<TwoFactorAuthView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    /**
     * This is OneExecution rather than AddToEndSingle, so two calls with no view attached, false
     * then true, both stay queued and replay in order, leaving the button enabled.
     */
    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<TwoFactorAuthView> {

        public final boolean enabled;

        UpdateConfirmButtonEnablingCommand(boolean enabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.updateConfirmButtonEnabling(enabled);
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        // Queued before the view check so a navigateUp issued while no view is attached is not
        // lost.
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.navigateUp();
        }

        // The strategy drops the command here, so views that attach afterwards are not sent up
        // again.
        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.initView();
        }

        // For AddToEndSingle, afterApply leaves the command queued, so initView reruns on each
        // later attach.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        // With no view, the method returns early, leaving the network error queued to be shown by
        // the next view that attaches.
        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showNetworkError();
        }

        // After the views have shown it, the network error leaves the queue.
        viewCommands.afterApply(showNetworkErrorCommand);
    }

    @Override
    public void showSignInIsBlockedDialog(Integer messageResId) {
        // The same messageResId goes to the live views now and to any view that attaches before
        // this runs.
        ShowSignInIsBlockedDialogCommand showSignInIsBlockedDialogCommand = new ShowSignInIsBlockedDialogCommand(messageResId);
        viewCommands.beforeApply(showSignInIsBlockedDialogCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showSignInIsBlockedDialog(messageResId);
        }

        // Only reached with views attached; the strategy removes the dialog command so a later
        // attach does not show it again.
        viewCommands.afterApply(showSignInIsBlockedDialogCommand);
    }

    @Override
    public void showOtpTokenError() {
        ShowOtpTokenErrorCommand showOtpTokenErrorCommand = new ShowOtpTokenErrorCommand();
        viewCommands.beforeApply(showOtpTokenErrorCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showOtpTokenError();
        }

        // Removed from the queue after delivery, like the other error notices in this class.
        viewCommands.afterApply(showOtpTokenErrorCommand);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        // Appended even if a hideProgressDialog is already queued, since neither strategy call
        // removes the other command.
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        // With no view attached, showProgressDialog then hideProgressDialog queue both commands;
        // the next view applies show then hide and ends with no dialog.
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void showUnexpectedError() {
        // Each call appends its own command, so three unexpected errors raised while detached
        // replay as three notices.
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    @Override
    public void finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel model) {
        // Built before the view check so the model is kept even if no view is attached at call
        // time.
        FinishLoginRequireTwoFactorCodeFlowCommand finishLoginRequireTwoFactorCodeFlowCommand = new FinishLoginRequireTwoFactorCodeFlowCommand(model);
        viewCommands.beforeApply(finishLoginRequireTwoFactorCodeFlowCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            // Each attached view receives the same model instance.
            view.finishLoginRequireTwoFactorCodeFlow(model);
        }

        // Dropped after delivery, so a view attaching later does not finish the flow a second
        // time.
        viewCommands.afterApply(finishLoginRequireTwoFactorCodeFlowCommand);
    }

    @Override
    public void updateConfirmButtonEnabling(boolean enabled) {
        // Each call makes a new command holding its own enabled value, so queued calls do not
        // overwrite one another.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand = new UpdateConfirmButtonEnablingCommand(enabled);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.updateConfirmButtonEnabling(enabled);
        }

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    @Override
    public void showEmptyTwoFactorCodeError() {
        ShowEmptyTwoFactorCodeErrorCommand showEmptyTwoFactorCodeErrorCommand = new ShowEmptyTwoFactorCodeErrorCommand();
        // Queued before the check, so the empty-code notice reaches the next attached view if none
        // is present now.
        viewCommands.beforeApply(showEmptyTwoFactorCodeErrorCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showEmptyTwoFactorCodeError();
        }

        viewCommands.afterApply(showEmptyTwoFactorCodeErrorCommand);
    }

    @Override
    public void showErrorMessage(String message) {
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand(message);
        viewCommands.beforeApply(showErrorMessageCommand);

        if (hasNotView()) {
            return;
        }

        for(TwoFactorAuthView view : views) {
            view.showErrorMessage(message);
        }

        // Removes the message command so a reattaching view is not shown the same error twice.
        viewCommands.afterApply(showErrorMessageCommand);
    }
}
