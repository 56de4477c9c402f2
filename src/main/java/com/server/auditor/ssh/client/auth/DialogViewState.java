/*
 * Buffers each DialogView call a presenter makes, so it reaches the views attached now and any
 * view that attaches later, as each command's strategy allows. Every method wraps its arguments in
 * a command and registers it with viewCommands.beforeApply. It then forwards the call to each
 * attached view and calls afterApply. If no view is attached, the method returns after
 * registering, and the command waits in the queue until a view attaches. initView uses
 * AddToEndSingleStrategy and stays queued; the other six commands use OneExecutionStateStrategy.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements DialogView itself so presenters can call it in place of a real view; the inherited
 * views collection holds the attached views and may be empty.
 */
public class DialogViewState extends MvpViewState<DialogView> implements DialogView {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Registering before the attachment check keeps the command even when the loop below
        // cannot run.
        viewCommands.beforeApply(initViewCommand);

        // Returning here skips afterApply, so the queued command stays until a view attaches and
        // applies it.
        if (hasNotView()) return;

        for (DialogView view : views) {
            view.initView();
        }

        // Under AddToEndSingleStrategy, afterApply leaves the command queued, so a view that
        // attaches again is initialised again. A newer initView replaces an older one instead of
        // stacking.
        viewCommands.afterApply(initViewCommand);
    }

    public class InitViewCommand extends ViewCommand<DialogView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DialogView view) {
            view.initView();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    public class NavigateUpCommand extends ViewCommand<DialogView> {
        NavigateUpCommand() {
            // One execution: applied to the views present now, or to the first view that attaches
            // later, then dropped so a reattached view does not navigate again.
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DialogView view) {
            view.navigateUp();
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.showProgressDialog();
        }

        // afterApply removes this one-execution command now that the attached views have shown the
        // dialog.
        viewCommands.afterApply(showProgressDialogCommand);
    }

    public class ShowProgressDialogCommand extends ViewCommand<DialogView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DialogView view) {
            view.showProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.hideProgressDialog();
        }

        // If show and hide are both called while detached, both are queued in call order, so a
        // view attaching later applies show and then hide, ending with the dialog hidden.
        viewCommands.afterApply(hideProgressDialogCommand);
    }

    public class HideProgressDialogCommand extends ViewCommand<DialogView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DialogView view) {
            view.hideProgressDialog();
        }
    }

    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand finishWithSuccessCommand = new FinishWithSuccessCommand();
        // Finishing is delivered once, so a view recreated after the command was applied is not
        // finished a second time by this state.
        viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.finishWithSuccess();
        }

        viewCommands.afterApply(finishWithSuccessCommand);
    }

    public class FinishWithSuccessCommand extends ViewCommand<DialogView> {
        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DialogView view) {
            view.finishWithSuccess();
        }
    }

    @Override
    public void updateConfirmButtonEnabling(boolean isEnabled) {
        // isEnabled is captured in the command, so a view that attaches later receives the value
        // from the call that queued it.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand = new UpdateConfirmButtonEnablingCommand(isEnabled);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.updateConfirmButtonEnabling(isEnabled);
        }

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<DialogView> {

        /**
         * Keeps the argument for apply, which runs when the queued command reaches a view that
         * attached after the call.
         */
        public final boolean isEnabled;

        UpdateConfirmButtonEnablingCommand(boolean isEnabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(DialogView view) {
            view.updateConfirmButtonEnabling(isEnabled);
        }
    }

    @Override
    public void showErrorMessage(String error) {
        // The error text is passed to the view exactly as given; nothing here checks or alters it.
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand(error);
        viewCommands.beforeApply(showErrorMessageCommand);

        if (hasNotView()) return;

        for (DialogView view : views) {
            view.showErrorMessage(error);
        }

        viewCommands.afterApply(showErrorMessageCommand);
    }

    public class ShowErrorMessageCommand extends ViewCommand<DialogView> {

        public final String error;

        ShowErrorMessageCommand(String error) {
            super("showErrorMessage", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(DialogView view) {
            // The queue invokes apply for a late-attaching view; it repeats the direct call made
            // in showErrorMessage.
            view.showErrorMessage(error);
        }
    }
}
