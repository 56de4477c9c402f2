/*
 * Mirrors every AuthView call through Moxy's view state, so a call reaches any attached view and
 * is kept for views that attach later. Each method wraps its arguments in a ViewCommand and passes
 * it to the queue's beforeApply. It then calls the same method on each attached view and finally
 * calls afterApply, and the command's strategy decides what the queue keeps. The nested command
 * classes hold the arguments and replay them through apply when a view is restored. The strategy
 * named in each command constructor matches the annotation on the same method in AuthView or
 * BaseAuthView.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Uses the views set and viewCommands queue inherited from MvpViewState in every method;
 * implementing AuthView lets a presenter call it exactly as it would call the screen.
 */
public class AuthViewState extends MvpViewState<AuthView> implements AuthView {
    @Override
    public void initView() {
        // A new command is built on every call, even with no view attached, because the queue must
        // see it to decide what to keep.
        InitViewCommand command = new InitViewCommand();
        // beforeApply records the command before any view is touched; with AddToEndSingleStrategy
        // an earlier initView command is dropped and this one appended, so the queue never holds
        // more than one.
        viewCommands.beforeApply(command);

        // With no view attached the method returns here and afterApply is skipped, leaving the
        // command queued until a view attaches.
        if (hasNotView()) {
            return;
        }

        // Attached views get the call directly; the queue is not replayed here, so a view already
        // attached sees the call once.
        for (AuthView view : views) {
            view.initView();
        }

        // afterApply lets the strategy tidy the queue after the views ran the command;
        // OneExecutionStateStrategy removes it here, while AddToEndSingleStrategy leaves it for
        // later attaches.
        viewCommands.afterApply(command);
    }

    /**
     * Example of the OneExecution path: navigateUp called while the screen is detached stays
     * queued; when a view attaches the state applies it once and then drops it, so a second attach
     * does not navigate again.
     */
    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailFieldError(String error) {
        // The error text is captured in the command so a view that attaches later gets the same
        // string; null is stored and passed on unchanged.
        ShowEmailFieldErrorCommand command = new ShowEmailFieldErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showEmailFieldError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void tryToAuthenticateWithApple() {
        // Apple and Google attempts each use their own command type, so queuing one never
        // displaces the other.
        TryAppleAuthenticationCommand command = new TryAppleAuthenticationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.tryToAuthenticateWithApple();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void tryToAuthenticateWithGoogle() {
        TryGoogleAuthenticationCommand command = new TryGoogleAuthenticationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.tryToAuthenticateWithGoogle();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Unlike most calls here this uses AddToEndSingleStrategy, so the latest initSSO stays in the
     * queue and is reapplied on every attach rather than being dropped after one run.
     */
    @Override
    public void initSSO() {
        InitSsoCommand command = new InitSsoCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.initSSO();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSingleSignOnSignInScreen(String email, String organization, int requestCode, boolean rememberMe) {
        // All four arguments are fixed into the command when it is created, so a delayed delivery
        // uses the values from the moment of the call.
        ShowSingleSignOnSignInCommand command =
                new ShowSingleSignOnSignInCommand(email, organization, requestCode, rememberMe);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showSingleSignOnSignInScreen(email, organization, requestCode, rememberMe);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void makeGoogleClientSignedOut() {
        MakeGoogleClientSignedOutCommand command = new MakeGoogleClientSignedOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.makeGoogleClientSignedOut();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showResetPasswordLinkSuccessfullySent() {
        ShowResetPasswordLinkSentCommand command = new ShowResetPasswordLinkSentCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showResetPasswordLinkSuccessfullySent();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void startGoogleSignOnProcess(Intent data) {
        // The command keeps the same Intent reference it was given and hands that reference to the
        // view.
        StartGoogleSignOnCommand command = new StartGoogleSignOnCommand(data);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.startGoogleSignOnProcess(data);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showResetPasswordDialog(String email) {
        ShowResetPasswordDialogCommand command = new ShowResetPasswordDialogCommand(email);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showResetPasswordDialog(email);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginBlockedDialog(Integer blockTime) {
        // The boxed blockTime is stored as is, so nothing here unboxes it and a null passes
        // through to the view.
        ShowLoginBlockedDialogCommand command = new ShowLoginBlockedDialogCommand(blockTime);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showLoginBlockedDialog(blockTime);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSingleSignOnSignUpScreen(String email, String organization, int planId, int requestCode) {
        // planId and requestCode are ints and are queued with the e-mail and organization, so all
        // four reach the view together in the order of the call.
        ShowSingleSignOnSignUpCommand command =
                new ShowSingleSignOnSignUpCommand(email, organization, planId, requestCode);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showSingleSignOnSignUpScreen(email, organization, planId, requestCode);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showProgressDialog() {
        // showProgressDialog and hideProgressDialog are separate one-time commands appended to the
        // same queue, so while detached both are kept and an attaching view sees them in the order
        // the presenter called them.
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showRequireTwoFactorVerificationScreen(String email, String token) {
        // The e-mail and token are queued together in one command, so the view never receives one
        // without the other.
        ShowTwoFactorVerificationCommand command = new ShowTwoFactorVerificationCommand(email, token);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showRequireTwoFactorVerificationScreen(email, token);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorSnackBar(String errorMessage) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(errorMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showErrorSnackBar(errorMessage);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showThrottlingError(int throttlingTime) {
        // throttlingTime is stored in the command's delay field and handed back unchanged in
        // apply.
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(throttlingTime);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showThrottlingError(throttlingTime);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void finishWithSuccess() {
        // As a one-time command, finishWithSuccess is removed after its first delivery, so a view
        // attached after that does not finish again.
        FinishWithSuccessCommand command = new FinishWithSuccessCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.finishWithSuccess();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showKeyGenerationError(String message) {
        ShowKeyGenerationErrorCommand command = new ShowKeyGenerationErrorCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showKeyGenerationError(message);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateInputFieldsEnabling(boolean enabled) {
        // Although it sets a lasting state, this is one-time: after delivery a newly attached view
        // does not receive the last enabled value from the queue.
        UpdateInputFieldsEnabledCommand command = new UpdateInputFieldsEnabledCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.updateInputFieldsEnabling(enabled);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showInfoSnackBar(String infoMessage) {
        ShowInfoSnackBarCommand command = new ShowInfoSnackBarCommand(infoMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showInfoSnackBar(infoMessage);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTeamRequestSetupScreen(AuthResponseModel authResponse) {
        // The command keeps the AuthResponseModel reference until a view applies it.
        ShowTeamRequestSetupCommand command = new ShowTeamRequestSetupCommand(authResponse);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showTeamRequestSetupScreen(authResponse);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void makeFirebaseAuthManagerSignedOut() {
        // Used like the Google sign-out call, it carries no arguments and is removed after one
        // delivery.
        MakeFirebaseSignedOutCommand command = new MakeFirebaseSignedOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.makeFirebaseAuthManagerSignedOut();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateEmailField(String email) {
        // A null email is queued and delivered as is.
        UpdateEmailFieldCommand command = new UpdateEmailFieldCommand(email);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.updateEmailField(email);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The first super argument is the tag, set to the view method's name; the second is the
     * strategy class the queue uses for this command.
     */
    public class TryAppleAuthenticationCommand extends ViewCommand<AuthView> {
        /**
         * Constructors are package-private, so only code in this package builds commands, while
         * the public final fields can be read wherever the command is seen.
         */
        TryAppleAuthenticationCommand() {
            super("tryToAuthenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.tryToAuthenticateWithApple();
        }
    }

    public class TryGoogleAuthenticationCommand extends ViewCommand<AuthView> {
        TryGoogleAuthenticationCommand() {
            super("tryToAuthenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.tryToAuthenticateWithGoogle();
        }
    }

    /**
     * data is public and final, so the queued Intent can be read but not replaced after
     * construction.
     */
    public class StartGoogleSignOnCommand extends ViewCommand<AuthView> {
        public final Intent data;

        StartGoogleSignOnCommand(Intent data) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.startGoogleSignOnProcess(data);
        }
    }

    public class MakeGoogleClientSignedOutCommand extends ViewCommand<AuthView> {
        MakeGoogleClientSignedOutCommand() {
            super("makeGoogleClientSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeGoogleClientSignedOut();
        }
    }

    /**
     * The only AddToEndSingle command besides InitViewCommand; both stay in the queue after
     * delivery.
     */
    public class InitSsoCommand extends ViewCommand<AuthView> {
        InitSsoCommand() {
            super("initSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initSSO();
        }
    }

    public class ShowResetPasswordLinkSentCommand extends ViewCommand<AuthView> {
        ShowResetPasswordLinkSentCommand() {
            super("showResetPasswordLinkSuccessfullySent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showResetPasswordLinkSuccessfullySent();
        }
    }

    /**
     * apply passes the fields in the same order as the constructor, so a restored view gets the
     * same call as a live one.
     */
    public class ShowSingleSignOnSignInCommand extends ViewCommand<AuthView> {
        public final String email;
        public final String organization;
        public final int requestCode;
        public final boolean rememberMe;

        ShowSingleSignOnSignInCommand(String email, String organization, int requestCode, boolean rememberMe) {
            super("showSingleSignOnSignInScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.organization = organization;
            this.requestCode = requestCode;
            this.rememberMe = rememberMe;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showSingleSignOnSignInScreen(email, organization, requestCode, rememberMe);
        }
    }

    public class ShowResetPasswordDialogCommand extends ViewCommand<AuthView> {
        public final String email;

        ShowResetPasswordDialogCommand(String email) {
            super("showResetPasswordDialog", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showResetPasswordDialog(email);
        }
    }

    public class ShowEmailFieldErrorCommand extends ViewCommand<AuthView> {
        public final String error;

        ShowEmailFieldErrorCommand(String error) {
            super("showEmailFieldError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEmailFieldError(error);
        }
    }

    /**
     * Holds the boxed Integer exactly as given, so a null survives until apply.
     */
    public class ShowLoginBlockedDialogCommand extends ViewCommand<AuthView> {
        public final Integer blockTime;

        ShowLoginBlockedDialogCommand(Integer blockTime) {
            super("showLoginBlockedDialog", OneExecutionStateStrategy.class);
            this.blockTime = blockTime;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showLoginBlockedDialog(blockTime);
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<AuthView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<AuthView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    public class FinishWithSuccessCommand extends ViewCommand<AuthView> {
        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    /**
     * Kept in the queue by AddToEndSingleStrategy, so each attach re-runs initView once even if
     * the presenter called it several times.
     */
    public class InitViewCommand extends ViewCommand<AuthView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateUpCommand extends ViewCommand<AuthView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<AuthView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    /**
     * The throttling time is held under the name delay; apply passes it to showThrottlingError as
     * the only argument.
     */
    public class ShowThrottlingErrorCommand extends ViewCommand<AuthView> {
        public final int delay;

        ShowThrottlingErrorCommand(int delay) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.delay = delay;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showThrottlingError(delay);
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<AuthView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    /**
     * The error field holds the text passed as message in showKeyGenerationError.
     */
    public class ShowKeyGenerationErrorCommand extends ViewCommand<AuthView> {
        public final String error;

        ShowKeyGenerationErrorCommand(String error) {
            super("showKeyGenerationError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showKeyGenerationError(error);
        }
    }

    /**
     * The error and info snack bar commands are distinct types, so both can wait in the queue at
     * once.
     */
    public class ShowErrorSnackBarCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    /**
     * email and token are stored as strings and passed on in that order.
     */
    public class ShowTwoFactorVerificationCommand extends ViewCommand<AuthView> {
        public final String email;
        public final String token;

        ShowTwoFactorVerificationCommand(String email, String token) {
            super("showRequireTwoFactorVerificationScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.token = token;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showRequireTwoFactorVerificationScreen(email, token);
        }
    }

    public class ShowTeamRequestSetupCommand extends ViewCommand<AuthView> {
        public final AuthResponseModel authResponse;

        ShowTeamRequestSetupCommand(AuthResponseModel authResponse) {
            super("showTeamRequestSetupScreen", OneExecutionStateStrategy.class);
            this.authResponse = authResponse;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showTeamRequestSetupScreen(authResponse);
        }
    }

    public class ShowInfoSnackBarCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInfoSnackBar(message);
        }
    }

    /**
     * The boolean is fixed at creation, so two queued calls with true then false are applied in
     * that order and the view ends with false.
     */
    public class UpdateInputFieldsEnabledCommand extends ViewCommand<AuthView> {
        public final boolean enabled;

        UpdateInputFieldsEnabledCommand(boolean enabled) {
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.updateInputFieldsEnabling(enabled);
        }
    }

    public class MakeFirebaseSignedOutCommand extends ViewCommand<AuthView> {
        MakeFirebaseSignedOutCommand() {
            super("makeFirebaseAuthManagerSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeFirebaseAuthManagerSignedOut();
        }
    }

    public class UpdateEmailFieldCommand extends ViewCommand<AuthView> {
        public final String email;

        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.updateEmailField(email);
        }
    }

    /**
     * apply hands email, organization, planId and requestCode to the view in constructor order.
     */
    public class ShowSingleSignOnSignUpCommand extends ViewCommand<AuthView> {
        public final String email;
        public final String organization;
        public final int planId;
        public final int requestCode;

        ShowSingleSignOnSignUpCommand(String email, String organization, int planId, int requestCode) {
            super("showSingleSignOnSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.organization = organization;
            this.planId = planId;
            this.requestCode = requestCode;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showSingleSignOnSignUpScreen(email, organization, planId, requestCode);
        }
    }
}
