/*
 * Sits between a presenter and its attached AuthView3 views, turning every view call into a Moxy
 * ViewCommand that can be queued and replayed. Each override runs the same four steps. It wraps
 * the arguments in a command, lets the command's strategy update the shared viewCommands queue,
 * calls the method on every attached view, then lets the strategy finish with the command. When no
 * view is attached, the method stops after the first strategy step. The queue then holds the
 * command, and Moxy replays it when a view attaches, so presenter calls made while the screen is
 * detached still reach it.
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * The views set and the viewCommands queue are inherited from MvpViewState and shared by all
 * methods here, so the order of presenter calls is also the order of replay.
 */
public class AuthViewState4 extends MvpViewState<AuthView3> implements AuthView3 {

    @Override
    public void showResetPasswordDialog(String text) {
        // Capturing the argument in a command lets the call be replayed later with the same value
        // if no view is attached now.
        ShowResetPasswordDialogCommand showResetPasswordDialogCommand = new ShowResetPasswordDialogCommand(text);

        // beforeApply must run before the view check: with OneExecutionStateStrategy it appends
        // the command to the queue, and that entry is what survives when no view is attached.
        viewCommands.beforeApply(showResetPasswordDialogCommand);

        // Returning here skips afterApply, so the queued command stays. Example: called while the
        // screen is detached, the dialog text waits in the queue, is shown once when a view
        // attaches, and is then removed.
        if (hasNotView()) {
            return;
        }

        // Calls the method directly on each attached view; this has the same effect as
        // command.apply(view) for every view.
        for (AuthView3 view : views) {
            view.showResetPasswordDialog(text);
        }

        // For OneExecutionStateStrategy, afterApply removes the command once delivered, so a view
        // attaching afterwards does not open the dialog a second time.
        viewCommands.afterApply(showResetPasswordDialogCommand);
    }

    @Override
    public void navigateToTeamSetupRequest(AuthResponseModel response) {
        // The response object is held by the command until it is delivered or dropped from the
        // queue.
        NavigateToTeamSetupRequestScreenCommand navigateToTeamSetupRequestScreenCommand = new NavigateToTeamSetupRequestScreenCommand(response);

        viewCommands.beforeApply(navigateToTeamSetupRequestScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.navigateToTeamSetupRequest(response);
        }

        viewCommands.afterApply(navigateToTeamSetupRequestScreenCommand);
    }

    /**
     * The string given to super is the command tag and the class is its strategy; apply is what
     * Moxy calls when it replays the queued command to a newly attached view.
     */
    public class ShowResetPasswordDialogCommand extends ViewCommand<AuthView3> {

        public final String text;

        ShowResetPasswordDialogCommand(String text) {
            super("showResetPasswordDialog", OneExecutionStateStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showResetPasswordDialog(text);
        }
    }

    public class NavigateToTeamSetupRequestScreenCommand extends ViewCommand<AuthView3> {

        public final AuthResponseModel response;

        NavigateToTeamSetupRequestScreenCommand(AuthResponseModel response) {
            // The tag here is navigateToTeamSetupRequestScreen, while apply and the interface
            // method are named navigateToTeamSetupRequest.
            super("navigateToTeamSetupRequestScreen", OneExecutionStateStrategy.class);
            this.response = response;
        }

        @Override
        public void apply(AuthView3 view) {
            view.navigateToTeamSetupRequest(response);
        }
    }


    /**
     * Tagged initActionBar, yet apply calls showInfo. It is the command that showInfo below
     * creates. With AddToEndSingleStrategy it stays in the queue after delivery and runs again for
     * each view that attaches.
     */
    public class InitActionBarCommand extends ViewCommand<AuthView3> {

        InitActionBarCommand() {
            super("initActionBar", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.showInfo();
        }
    }

    /**
     * showInfo is not declared in AuthView3 itself and comes from an interface that AuthView3
     * extends.
     */
    @Override
    public void showInfo() {
        InitActionBarCommand command = new InitActionBarCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showInfo();
        }

        // Under AddToEndSingleStrategy afterApply leaves the command queued, which is what lets a
        // recreated view receive showInfo again.
        viewCommands.afterApply(command);

    }

    @Override
    public void updateHintVisibility(boolean visible) {
        // AddToEndSingleStrategy keeps only the newest command of this kind. Example: calls with
        // true and then false while detached leave one entry, so an attaching view gets false
        // only.
        UpdateHintVisibilityCommand updateHintVisibilityCommand = new UpdateHintVisibilityCommand(visible);

        viewCommands.beforeApply(updateHintVisibilityCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.updateHintVisibility(visible);
        }

        viewCommands.afterApply(updateHintVisibilityCommand);

    }

    public class UpdateHintVisibilityCommand extends ViewCommand<AuthView3> {

        public final boolean visible;

        UpdateHintVisibilityCommand(boolean visible) {
            super("updateHintVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(AuthView3 view) {
            view.updateHintVisibility(visible);
        }
    }

    /**
     * Carries the result code unchanged to the view. With OneExecutionStateStrategy the code is
     * delivered once, either now or to the next view that attaches.
     */
    public class FinishFlowWithResultCommand extends ViewCommand<AuthView3> {

        public final int resultCode;

        FinishFlowWithResultCommand(int resultCode) {
            super("finishFlowWithResult", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(AuthView3 view) {
            view.finishFlowWithResult(resultCode);
        }
    }

    @Override
    public void finishFlowWithResult(int resultCode) {
        FinishFlowWithResultCommand finishFlowWithResultCommand = new FinishFlowWithResultCommand(resultCode);

        viewCommands.beforeApply(finishFlowWithResultCommand);

        // A finish requested while no view is attached is not lost: the command stays queued until
        // a view attaches.
        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.finishFlowWithResult(resultCode);
        }

        viewCommands.afterApply(finishFlowWithResultCommand);
    }

    public class ShowPassphraseErrorCommand extends ViewCommand<AuthView3> {

        public final String message;

        ShowPassphraseErrorCommand(String message) {
            super("showPassphraseError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showPassphraseError(message);
        }
    }

    @Override
    public void showPassphraseError(String message) {
        // The message may be any string, including null; it is passed to each view unchanged.
        ShowPassphraseErrorCommand showPassphraseErrorCommand = new ShowPassphraseErrorCommand(message);

        viewCommands.beforeApply(showPassphraseErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showPassphraseError(message);
        }

        viewCommands.afterApply(showPassphraseErrorCommand);

    }

    /**
     * All three strings are kept in public final fields for as long as the command waits in the
     * queue, and are passed to the view in the same order they were received.
     */
    public class ShowTwoFactorVerifyCodeScreenCommand extends ViewCommand<AuthView3> {

        public final String email;
        public final String encodedPasswordHex;
        public final String firebaseToken;

        ShowTwoFactorVerifyCodeScreenCommand(String email, String encodedPasswordHex, String firebaseToken) {
            super("showTwoFactorVerifyCodeScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.encodedPasswordHex = encodedPasswordHex;
            this.firebaseToken = firebaseToken;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showTwoFactorVerifyCodeScreen(email, encodedPasswordHex, firebaseToken);
        }
    }

    @Override
    public void showTwoFactorVerifyCodeScreen(String email, String encodedPasswordHex, String firebaseToken) {
        ShowTwoFactorVerifyCodeScreenCommand showTwoFactorVerifyCodeScreenCommand = new ShowTwoFactorVerifyCodeScreenCommand(email, encodedPasswordHex, firebaseToken);

        viewCommands.beforeApply(showTwoFactorVerifyCodeScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showTwoFactorVerifyCodeScreen(email, encodedPasswordHex, firebaseToken);
        }

        viewCommands.afterApply(showTwoFactorVerifyCodeScreenCommand);

    }

    public class UpdateContinueButtonEnablingCommand extends ViewCommand<AuthView3> {

        public final boolean enabled;

        UpdateContinueButtonEnablingCommand(boolean enabled) {
            // Uses OneExecutionStateStrategy, unlike hint visibility. Once delivered, the enabled
            // flag is not replayed, so a view that attaches later keeps whatever enabling it sets
            // up itself.
            super("updateContinueButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AuthView3 view) {
            view.updateContinueButtonEnabling(enabled);
        }
    }

    @Override
    public void updateContinueButtonEnabling(boolean enabled) {
        UpdateContinueButtonEnablingCommand updateContinueButtonEnablingCommand = new UpdateContinueButtonEnablingCommand(enabled);

        viewCommands.beforeApply(updateContinueButtonEnablingCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.updateContinueButtonEnabling(enabled);
        }

        viewCommands.afterApply(updateContinueButtonEnablingCommand);

    }

    public class ShowSignInIsBlockedDialogCommand extends ViewCommand<AuthView3> {

        /**
         * Declared as Integer rather than int, so null can be stored and is handed to the view as
         * is.
         */
        public final Integer messageResId;

        ShowSignInIsBlockedDialogCommand(Integer messageResId) {
            super("showSignInIsBlockedDialog", OneExecutionStateStrategy.class);
            this.messageResId = messageResId;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showSignInIsBlockedDialog(messageResId);
        }
    }

    @Override
    public void showSignInIsBlockedDialog(Integer messageResId) {
        ShowSignInIsBlockedDialogCommand showSignInIsBlockedDialogCommand = new ShowSignInIsBlockedDialogCommand(messageResId);

        viewCommands.beforeApply(showSignInIsBlockedDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showSignInIsBlockedDialog(messageResId);
        }

        viewCommands.afterApply(showSignInIsBlockedDialogCommand);

    }

    /**
     * Commands without arguments still need their own instance per call, because the strategy
     * tracks each queued call separately.
     */
    public class ShowPasswordResetInstructionMessageCommand extends ViewCommand<AuthView3> {

        ShowPasswordResetInstructionMessageCommand() {
            super("showPasswordResetInstructionMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.showPasswordResetInstructionMessage();
        }
    }

    @Override
    public void showPasswordResetInstructionMessage() {
        ShowPasswordResetInstructionMessageCommand showPasswordResetInstructionMessageCommand = new ShowPasswordResetInstructionMessageCommand();

        viewCommands.beforeApply(showPasswordResetInstructionMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showPasswordResetInstructionMessage();
        }

        viewCommands.afterApply(showPasswordResetInstructionMessageCommand);

    }

    public class InitViewCommand extends ViewCommand<AuthView3> {

        InitViewCommand() {
            // Uses AddToEndSingleStrategy like InitActionBarCommand, so initView is rerun on every
            // view that attaches after this call.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();

        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);

    }

    public class ShowNetworkErrorCommand extends ViewCommand<AuthView3> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();

        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(showNetworkErrorCommand);

    }

    /**
     * Queued only until delivered. If no view is attached, the next attaching view navigates up
     * once.
     */
    public class NavigateUpCommand extends ViewCommand<AuthView3> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();

        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);

    }

    /**
     * Show and hide are both OneExecutionStateStrategy. Example: showProgressDialog and then
     * hideProgressDialog while detached queues both; on attach Moxy applies show, then hide, then
     * removes both.
     */
    public class ShowProgressDialogCommand extends ViewCommand<AuthView3> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.showProgressDialog();
        }
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();

        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);

    }

    /**
     * Must be a separate command rather than a flag on ShowProgressDialogCommand, so that a queued
     * show is followed by its matching hide in replay order.
     */
    public class HideProgressDialogCommand extends ViewCommand<AuthView3> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.hideProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();

        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);

    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<AuthView3> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView3 view) {
            view.showUnexpectedError();
        }
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();

        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(showUnexpectedErrorCommand);

    }

    /**
     * The error text is stored in the command so a snackbar requested while detached appears once
     * on the next attached view.
     */
    public class ShowErrorSnackBarCommand extends ViewCommand<AuthView3> {

        public final String errorMessage;

        ShowErrorSnackBarCommand(String errorMessage) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showErrorSnackBar(errorMessage);
        }
    }

    @Override
    public void showErrorSnackBar(String errorMessage) {
        ShowErrorSnackBarCommand showErrorSnackBarCommand = new ShowErrorSnackBarCommand(errorMessage);

        viewCommands.beforeApply(showErrorSnackBarCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showErrorSnackBar(errorMessage);
        }

        viewCommands.afterApply(showErrorSnackBarCommand);

    }

    /**
     * Same shape as ShowErrorSnackBarCommand but with its own tag and class, so the two errors
     * queue independently and reach different view methods.
     */
    public class ShowKeyGenerationErrorCommand extends ViewCommand<AuthView3> {

        public final String errorMessage;

        ShowKeyGenerationErrorCommand(String errorMessage) {
            super("showKeyGenerationError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthView3 view) {
            view.showKeyGenerationError(errorMessage);
        }
    }

    @Override
    public void showKeyGenerationError(String errorMessage) {
        ShowKeyGenerationErrorCommand showKeyGenerationErrorCommand = new ShowKeyGenerationErrorCommand(errorMessage);

        viewCommands.beforeApply(showKeyGenerationErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.showKeyGenerationError(errorMessage);
        }

        viewCommands.afterApply(showKeyGenerationErrorCommand);

    }

    public class UpdateInputFieldsEnablingCommand extends ViewCommand<AuthView3> {

        public final boolean enabled;

        UpdateInputFieldsEnablingCommand(boolean enabled) {
            // OneExecutionStateStrategy means each call is replayed in order. Example: false then
            // true while detached gives an attaching view two calls, ending with the fields
            // enabled.
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AuthView3 view) {
            view.updateInputFieldsEnabling(enabled);
        }
    }

    @Override
    public void updateInputFieldsEnabling(boolean enabled) {
        UpdateInputFieldsEnablingCommand updateInputFieldsEnablingCommand = new UpdateInputFieldsEnablingCommand(enabled);

        viewCommands.beforeApply(updateInputFieldsEnablingCommand);

        if (hasNotView()) {
            return;
        }

        for (AuthView3 view : views) {
            view.updateInputFieldsEnabling(enabled);
        }

        // Removes the delivered command from the queue, so a later attach does not repeat this
        // enabling change.
        viewCommands.afterApply(updateInputFieldsEnablingCommand);

    }

}
