/*
 * Moxy view state for SignUpView: it records each view call as a ViewCommand, forwards it to every
 * attached view, and lets the command's strategy decide whether it stays queued. Each outer method
 * builds a command holding its arguments and calls viewCommands.beforeApply. It returns early when
 * hasNotView() reports no attached views; otherwise it calls every view in views and then
 * viewCommands.afterApply. The inner command classes keep those arguments in final fields and pass
 * them back through apply() when Moxy restores state to a view that attaches later.
 * InitViewCommand and InitSSOCommand use AddToEndSingleStrategy and stay queued; every other
 * command uses OneExecutionStateStrategy and is dropped after one delivery.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Callers invoke SignUpView methods on this object instead of on a view. A call made while nothing
 * is attached is kept in viewCommands and handed to the view once one attaches; views and
 * viewCommands are inherited from MvpViewState.
 */
public class AuthViewState2 extends MvpViewState<SignUpView> implements SignUpView {
    /**
     * Every wrapper in this class runs the same five steps as this one: build the command,
     * beforeApply, the view check, the loop and afterApply. Only the command class and the
     * arguments differ.
     */
    @Override
    public void setSecondSuggestion(String suggestion) {
        // The command is built before any view check, so the call is recorded even when no view is
        // attached.
        SetSecondSuggestionCommand command = new SetSecondSuggestionCommand(suggestion);
        // beforeApply asks the command's strategy to update the queued state; for
        // OneExecutionStateStrategy this appends the command to the end.
        viewCommands.beforeApply(command);
        // With no view attached the method stops here and afterApply is never reached. The command
        // therefore stays queued and is delivered through apply() when a view attaches.
        if (hasNotView()) return;
        // Each attached view is called directly with the same argument; the command object is not
        // used for these views.
        for(SignUpView view : views) {
            view.setSecondSuggestion(suggestion);
        }
        // afterApply runs only after all attached views were called. The one-shot strategy removes
        // the command here, so a view attaching afterwards does not receive it again.
        viewCommands.afterApply(command);
    }

    @Override
    public void showSyncKeysAndIdentitiesScreen() {
        // apply() on this command calls showSyncKeysAndIdentitiesScreen, the same method called directly below.
        // Queued and direct delivery therefore match, whatever the class or tag is called.
        ShowSyncKeysAndIdentitiesScreenCommand command = new ShowSyncKeysAndIdentitiesScreenCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showSyncKeysAndIdentitiesScreen();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishWithResult(int resultCode) {
        // The code is captured as a plain int. For example, finishWithResult(-1) stores result=-1,
        // and a delivery delayed until attachment passes -1 to the view.
        FinishWithResultCommand command = new FinishWithResultCommand(resultCode);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.finishWithResult(resultCode);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSingleSignOnSignInScreen(String email, String firebaseToken, int authType, boolean useNativeScreen) {
        // The arguments are stored by position. apply() passes them back in the same order, so
        // the view receives the original arguments.
        ShowSingleSignOnSignInScreenCommand command = new ShowSingleSignOnSignInScreenCommand(email, firebaseToken, authType, useNativeScreen);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showSingleSignOnSignInScreen(email, firebaseToken, authType, useNativeScreen);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showEmailFieldError(String errorMessage) {
        // The message is stored and forwarded as given; this layer does no check on it, so a null
        // errorMessage reaches the view unchanged.
        ShowEmailFieldErrorCommand command = new ShowEmailFieldErrorCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showEmailFieldError(errorMessage);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void tryToAuthenticateWithApple() {
        // No arguments are captured. The command only records that the call happened, so a call
        // made while detached is replayed once as a bare method call.
        TryToAuthenticateWithAppleCommand command = new TryToAuthenticateWithAppleCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.tryToAuthenticateWithApple();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateSecondSuggestionVisibility(boolean enabled) {
        // The boolean is stored in a field named visible. apply() passes it to
        // updateSecondSuggestionVisibility, so a queued call still shows or hides the suggestion.
        UpdateSecondSuggestionVisibilityCommand command = new UpdateSecondSuggestionVisibilityCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateSecondSuggestionVisibility(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openHowDoWeKnowLink() {
        // Each call creates its own command. Two calls made while detached are both kept, and the
        // view method runs once for each when a view attaches.
        OpenHowDoWeKnowLinkCommand command = new OpenHowDoWeKnowLinkCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.openHowDoWeKnowLink();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showHibpCheckingError() {
        // The command's tag is spelled showHIBPCheckingError. The one-shot strategy removes the
        // same command object it added rather than searching by tag, so delivery does not depend
        // on the spelling.
        ShowHibpCheckingErrorCommand command = new ShowHibpCheckingErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showHibpCheckingError();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updatePasswordWarningVisibility(boolean visible) {
        // The one-shot strategy does not merge commands that share a tag, so every visibility
        // change made while detached is kept and replayed in call order.
        UpdatePasswordWarningVisibilityCommand command = new UpdatePasswordWarningVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updatePasswordWarningVisibility(visible);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginScreen(String email, int featureType) {
        // apply() on this command calls showLoginScreen with email and featureType in the same
        // order. Any reorder of the parameters must change both places together.
        ShowLoginScreenCommand command = new ShowLoginScreenCommand(email, featureType);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showLoginScreen(email, featureType);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void tryToAuthenticateWithGoogle() {
        TryToAuthenticateWithGoogleCommand command = new TryToAuthenticateWithGoogleCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.tryToAuthenticateWithGoogle();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initSso() {
        // InitSSOCommand uses AddToEndSingleStrategy. beforeApply first removes any earlier queued
        // command with the tag initSSO and then appends this one, so repeated calls leave a single
        // queued command.
        InitSSOCommand command = new InitSSOCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.initSso();
        }
        // For AddToEndSingleStrategy afterApply leaves the command in place. Every view that
        // attaches later therefore receives initSso again during state restore.
        viewCommands.afterApply(command);
    }

    @Override
    public void makeGoogleClientSignedOut() {
        MakeGoogleClientSignedOutCommand command = new MakeGoogleClientSignedOutCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.makeGoogleClientSignedOut();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateHibpCheckingProgressVisibility(boolean visible) {
        // Example: progress shown with true and then hidden with false while detached leaves two
        // queued commands. The attaching view receives true and then false, so it ends with the
        // progress hidden.
        UpdateHibpCheckingProgressVisibilityCommand command = new UpdateHibpCheckingProgressVisibilityCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateHibpCheckingProgressVisibility(visible);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setFirstSuggestion(String suggestion) {
        SetFirstSuggestionCommand command = new SetFirstSuggestionCommand(suggestion);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.setFirstSuggestion(suggestion);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateFirstSuggestionVisibility(boolean enabled) {
        UpdateFirstSuggestionVisibilityCommand command = new UpdateFirstSuggestionVisibilityCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateFirstSuggestionVisibility(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void startGoogleSignOnProcess(Intent intent) {
        // The command holds the Intent reference itself. If no view is attached it waits in the
        // queue, and apply() later passes that same reference to the view.
        StartGoogleSignOnProcessCommand command = new StartGoogleSignOnProcessCommand(intent);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.startGoogleSignOnProcess(intent);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateHibpButtonVisibility(boolean enabled) {
        UpdateHibpButtonVisibilityCommand command = new UpdateHibpButtonVisibilityCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateHibpButtonVisibility(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginBlockedDialog(Integer messageResId) {
        // messageResId is a boxed Integer, so null is accepted and forwarded as is. The command
        // keeps the same boxed type, so apply() never unboxes it.
        ShowLoginBlockedDialogCommand command = new ShowLoginBlockedDialogCommand(messageResId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showLoginBlockedDialog(messageResId);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        // InitViewCommand uses AddToEndSingleStrategy. Calling initView twice leaves one queued
        // command, not two, because beforeApply removes the earlier one with the tag initView.
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.initView();
        }
        // No removal happens here for this strategy, so initView is replayed to each view that
        // attaches after this call.
        viewCommands.afterApply(command);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showNetworkError();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateUp() {
        // A navigateUp made while detached is kept and performed once when a view attaches, then
        // dropped from the queued state.
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.navigateUp();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSingleSignOnSignUpScreen(String email, String firebaseToken, int authType, int featureType) {
        // The four values are stored in the command's fields in the same order as the parameters,
        // and apply() passes them back in that order.
        ShowSingleSignOnSignUpScreenCommand command = new ShowSingleSignOnSignUpScreenCommand(email, firebaseToken, authType, featureType);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showSingleSignOnSignUpScreen(email, firebaseToken, authType, featureType);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void openPasswordRequirementLink() {
        OpenPasswordRequirementLinkCommand command = new OpenPasswordRequirementLinkCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.openPasswordRequirementLink();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgressDialog() {
        // Show and hide use separate one-shot commands. A show followed by a hide while detached
        // replays as show and then hide, so the attaching view ends with the dialog closed.
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.hideProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showUnexpectedError();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorSnackBar(String errorMessage) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(errorMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showErrorSnackBar(errorMessage);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showThrottlingError(int throttlingSeconds) {
        // Example: showThrottlingError(30) stores seconds=30. With no view attached the command
        // waits, and on attachment apply() calls showThrottlingError(30).
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(throttlingSeconds);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showThrottlingError(throttlingSeconds);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setPasswordWarning(String warning) {
        // The warning text is stored in the command's message field and replayed unchanged by
        // apply().
        SetPasswordWarningCommand command = new SetPasswordWarningCommand(warning);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.setPasswordWarning(warning);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setSignUpEnabled(boolean enabled) {
        // The command class and its tag say updateRegisterButtonEnabling, but its apply() calls
        // setSignUpEnabled. Queued and direct delivery therefore reach the same view method.
        UpdateRegisterButtonEnablingCommand command = new UpdateRegisterButtonEnablingCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.setSignUpEnabled(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showExistingAccountDialog() {
        ShowExistingAccountDialogCommand command = new ShowExistingAccountDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showExistingAccountDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showReCaptcha() {
        // apply() on this command calls showReCaptcha, matching the direct call below.
        ShowReCaptchaCommand command = new ShowReCaptchaCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showReCaptcha();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateInputFieldsEnabled(boolean enabled) {
        // The tag is updateInputFieldsEnabling. The flag is kept in a field named enabled and
        // replayed to updateInputFieldsEnabled.
        UpdateInputFieldsEnablingCommand command = new UpdateInputFieldsEnablingCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateInputFieldsEnabled(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showHibpCheckingSuggestion() {
        ShowHibpCheckingSuggestionCommand command = new ShowHibpCheckingSuggestionCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showHibpCheckingSuggestion();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateHowDoWeKnowVisibility(boolean enabled) {
        UpdateHowDoWeKnowVisibilityCommand command = new UpdateHowDoWeKnowVisibilityCommand(enabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateHowDoWeKnowVisibility(enabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showInfoSnackBar(String infoMessage) {
        // The info text is kept in the command's message field. Like the error snack bar, it is
        // delivered once and then removed from the queued state.
        ShowInfoSnackBarCommand command = new ShowInfoSnackBarCommand(infoMessage);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showInfoSnackBar(infoMessage);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void makeFirebaseAuthManagerSignedOut() {
        MakeFirebaseAuthManagerSignedOutCommand command = new MakeFirebaseAuthManagerSignedOutCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.makeFirebaseAuthManagerSignedOut();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showPasswordStrength(Strength strength) {
        // The command class is named for a score but stores the whole Strength object, and its
        // apply() calls showPasswordStrength with it.
        UpdatePasswordStrengthScoreCommand command = new UpdatePasswordStrengthScoreCommand(strength);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showPasswordStrength(strength);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateEmailField(String email) {
        // The email string is held as given, and a delayed delivery passes the same value to
        // updateEmailField.
        UpdateEmailFieldCommand command = new UpdateEmailFieldCommand(email);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.updateEmailField(email);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showCaptchaError() {
        // The command class and its tag use the ReCaptcha name, while the view method called here
        // and in apply() is showCaptchaError.
        ShowReCaptchaErrorCommand command = new ShowReCaptchaErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for(SignUpView view : views) {
            view.showCaptchaError();
        }
        viewCommands.afterApply(command);
    }
    /**
     * Holds the flag passed to setSignUpEnabled; apply() sends it back to that same view method.
     */
    public class UpdateRegisterButtonEnablingCommand extends ViewCommand<SignUpView> {
        public final boolean enabled;
        UpdateRegisterButtonEnablingCommand(boolean enabled) {
            // The first argument is the command's tag; the second is the strategy class that
            // decides how beforeApply and afterApply treat this command.
            super("updateRegisterButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setSignUpEnabled(enabled);
        }
    }
    public class ShowErrorSnackBarCommand extends ViewCommand<SignUpView> {
        public final String message;
        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }
    public class ShowNetworkErrorCommand extends ViewCommand<SignUpView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showNetworkError();
        }
    }
    public class ShowSyncKeysAndIdentitiesScreenCommand extends ViewCommand<SignUpView> {
        ShowSyncKeysAndIdentitiesScreenCommand() {
            super("showSyncKeysAndIdentitiesScreen", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSyncKeysAndIdentitiesScreen();
        }
    }
    /**
     * The fields are public and final, so a replayed command always carries the values captured
     * when the wrapper ran.
     */
    public class ShowSingleSignOnSignUpScreenCommand extends ViewCommand<SignUpView> {
        public final String email;
        public final String firebaseToken;
        public final int authType;
        public final int featureType;
        ShowSingleSignOnSignUpScreenCommand(String email, String firebaseToken, int authType, int featureType) {
            super("showSingleSignOnSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.firebaseToken = firebaseToken;
            this.authType = authType;
            this.featureType = featureType;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSingleSignOnSignUpScreen(email, firebaseToken, authType, featureType);
        }
    }
    /**
     * Carries the code for finishWithResult. A call made while detached is delivered to the next
     * view that attaches and then dropped.
     */
    public class FinishWithResultCommand extends ViewCommand<SignUpView> {
        public final int result;
        FinishWithResultCommand(int result) {
            super("finishWithResult", OneExecutionStateStrategy.class);
            this.result = result;
        }
        @Override
        public void apply(SignUpView mvpView) {
            // Calls finishWithResult, the same method its wrapper forwards to. The result
            // field carries the int given there.
            mvpView.finishWithResult(result);
        }
    }
    public class ShowProgressDialogCommand extends ViewCommand<SignUpView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showProgressDialog();
        }
    }
    public class HideProgressDialogCommand extends ViewCommand<SignUpView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.hideProgressDialog();
        }
    }
    public class ShowLoginScreenCommand extends ViewCommand<SignUpView> {
        public final String email;
        public final int featureType;
        ShowLoginScreenCommand(String email, int featureType) {
            super("showLoginScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.featureType = featureType;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showLoginScreen(email, featureType);
        }
    }
    /**
     * InitViewCommand and InitSSOCommand are the only classes here built with
     * AddToEndSingleStrategy, so they are the only commands that stay in state after delivery.
     */
    public class InitViewCommand extends ViewCommand<SignUpView> {
        InitViewCommand() {
            // AddToEndSingleStrategy keeps at most one command with the tag initView in state and
            // leaves it there after each delivery.
            super("initView", AddToEndSingleStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.initView();
        }
    }
    /**
     * Keeps the boxed Integer exactly as received, including null, for the dialog call in apply().
     */
    public class ShowLoginBlockedDialogCommand extends ViewCommand<SignUpView> {
        public final Integer messageResId;
        ShowLoginBlockedDialogCommand(Integer messageResId) {
            super("showLoginBlockedDialog", OneExecutionStateStrategy.class);
            this.messageResId = messageResId;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showLoginBlockedDialog(messageResId);
        }
    }
    public class ShowExistingAccountDialogCommand extends ViewCommand<SignUpView> {
        ShowExistingAccountDialogCommand() {
            super("showExistingAccountDialog", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showExistingAccountDialog();
        }
    }
    public class InitSSOCommand extends ViewCommand<SignUpView> {
        InitSSOCommand() {
            // The tag is initSSO. AddToEndSingleStrategy replaces queued commands by this tag, so
            // a newer initSso call replaces the older command.
            super("initSSO", AddToEndSingleStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.initSso();
        }
    }
    /**
     * Holds the Intent reference given to startGoogleSignOnProcess until apply() passes it to the
     * view.
     */
    public class StartGoogleSignOnProcessCommand extends ViewCommand<SignUpView> {
        public final Intent intent;
        StartGoogleSignOnProcessCommand(Intent intent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.intent = intent;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.startGoogleSignOnProcess(intent);
        }
    }
    public class ShowUnexpectedErrorCommand extends ViewCommand<SignUpView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showUnexpectedError();
        }
    }
    public class ShowInfoSnackBarCommand extends ViewCommand<SignUpView> {
        public final String message;
        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showInfoSnackBar(message);
        }
    }
    public class ShowEmailFieldErrorCommand extends ViewCommand<SignUpView> {
        public final String message;
        ShowEmailFieldErrorCommand(String message) {
            super("showEmailFieldError", OneExecutionStateStrategy.class);
            this.message = message;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showEmailFieldError(message);
        }
    }
    public class ShowReCaptchaCommand extends ViewCommand<SignUpView> {
        ShowReCaptchaCommand() {
            super("showReCaptcha", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showReCaptcha();
        }
    }
    /**
     * The class name and the tag showReCaptchaError differ from the view method it calls,
     * showCaptchaError.
     */
    public class ShowReCaptchaErrorCommand extends ViewCommand<SignUpView> {
        ShowReCaptchaErrorCommand() {
            super("showReCaptchaError", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showCaptchaError();
        }
    }
    /**
     * Holds the seconds value from showThrottlingError; apply() passes the same int back.
     */
    public class ShowThrottlingErrorCommand extends ViewCommand<SignUpView> {
        public final int seconds;
        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showThrottlingError(seconds);
        }
    }
    public class OpenPasswordRequirementLinkCommand extends ViewCommand<SignUpView> {
        OpenPasswordRequirementLinkCommand() {
            super("openPasswordRequirementLink", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.openPasswordRequirementLink();
        }
    }
    public class OpenHowDoWeKnowLinkCommand extends ViewCommand<SignUpView> {
        OpenHowDoWeKnowLinkCommand() {
            super("openHowDoWeKnowLink", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.openHowDoWeKnowLink();
        }
    }
    public class ShowHibpCheckingSuggestionCommand extends ViewCommand<SignUpView> {
        ShowHibpCheckingSuggestionCommand() {
            super("showHibpCheckingSuggestion", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showHibpCheckingSuggestion();
        }
    }
    public class TryToAuthenticateWithGoogleCommand extends ViewCommand<SignUpView> {
        TryToAuthenticateWithGoogleCommand() {
            super("tryToAuthenticateWithGoogle", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.tryToAuthenticateWithGoogle();
        }
    }
    public class TryToAuthenticateWithAppleCommand extends ViewCommand<SignUpView> {
        TryToAuthenticateWithAppleCommand() {
            super("tryToAuthenticateWithApple", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.tryToAuthenticateWithApple();
        }
    }
    public class MakeGoogleClientSignedOutCommand extends ViewCommand<SignUpView> {
        MakeGoogleClientSignedOutCommand() {
            super("makeGoogleClientSignedOut", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.makeGoogleClientSignedOut();
        }
    }
    public class MakeFirebaseAuthManagerSignedOutCommand extends ViewCommand<SignUpView> {
        MakeFirebaseAuthManagerSignedOutCommand() {
            super("makeFirebaseAuthManagerSignedOut", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.makeFirebaseAuthManagerSignedOut();
        }
    }
    /**
     * apply() targets setSecondSuggestion, the method its wrapper forwards to. Keep the two in
     * step if either changes.
     */
    public class SetSecondSuggestionCommand extends ViewCommand<SignUpView> {
        /**
         * Holds the suggestion string from setSecondSuggestion, forwarded unchanged, including
         * null.
         */
        public final String text;
        SetSecondSuggestionCommand(String text) {
            super("setSecondSuggestion", OneExecutionStateStrategy.class);
            this.text = text;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setSecondSuggestion(text);
        }
    }
    /**
     * apply() targets setFirstSuggestion, the method its wrapper forwards to.
     */
    public class SetFirstSuggestionCommand extends ViewCommand<SignUpView> {
        public final String text;
        SetFirstSuggestionCommand(String text) {
            super("setFirstSuggestion", OneExecutionStateStrategy.class);
            this.text = text;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setFirstSuggestion(text);
        }
    }
    public class UpdateEmailFieldCommand extends ViewCommand<SignUpView> {
        public final String email;
        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateEmailField(email);
        }
    }
    /**
     * The visible field carries the enabled flag from updateFirstSuggestionVisibility.
     */
    public class UpdateFirstSuggestionVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdateFirstSuggestionVisibilityCommand(boolean visible) {
            super("updateFirstSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateFirstSuggestionVisibility(visible);
        }
    }
    /**
     * Has the same layout as the first-suggestion visibility command: one boolean passed back
     * unchanged to its own view method.
     */
    public class UpdateSecondSuggestionVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdateSecondSuggestionVisibilityCommand(boolean visible) {
            super("updateSecondSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateSecondSuggestionVisibility(visible);
        }
    }
    /**
     * Stores the full Strength result rather than a number, and apply() calls showPasswordStrength
     * with it.
     */
    public class UpdatePasswordStrengthScoreCommand extends ViewCommand<SignUpView> {
        public final Strength strength;
        UpdatePasswordStrengthScoreCommand(Strength strength) {
            // The tag is updatePasswordStrengthScore, which differs from the view method name
            // showPasswordStrength.
            super("updatePasswordStrengthScore", OneExecutionStateStrategy.class);
            this.strength = strength;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showPasswordStrength(strength);
        }
    }
    /**
     * The visible field carries the enabled flag from updateHowDoWeKnowVisibility.
     */
    public class UpdateHowDoWeKnowVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdateHowDoWeKnowVisibilityCommand(boolean visible) {
            super("updateHowDoWeKnowVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHowDoWeKnowVisibility(visible);
        }
    }
    /**
     * The visible field carries the flag from updatePasswordWarningVisibility.
     */
    public class UpdatePasswordWarningVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdatePasswordWarningVisibilityCommand(boolean visible) {
            super("updatePasswordWarningVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updatePasswordWarningVisibility(visible);
        }
    }
    /**
     * Carries the warning text given to setPasswordWarning; the field is named message.
     */
    public class SetPasswordWarningCommand extends ViewCommand<SignUpView> {
        public final String message;
        SetPasswordWarningCommand(String message) {
            super("setPasswordWarning", OneExecutionStateStrategy.class);
            this.message = message;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setPasswordWarning(message);
        }
    }
    /**
     * The visible field carries the enabled flag from updateHibpButtonVisibility.
     */
    public class UpdateHibpButtonVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdateHibpButtonVisibilityCommand(boolean visible) {
            super("updateHibpButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHibpButtonVisibility(visible);
        }
    }
    /**
     * apply() calls showHibpCheckingError, the method its wrapper forwards to.
     */
    public class ShowHibpCheckingErrorCommand extends ViewCommand<SignUpView> {
        ShowHibpCheckingErrorCommand() {
            super("showHIBPCheckingError", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showHibpCheckingError();
        }
    }
    public class UpdateHibpCheckingProgressVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean visible;
        UpdateHibpCheckingProgressVisibilityCommand(boolean visible) {
            // The tag is updateHibpCheckingProgressVisibility, and each true or false is queued
            // separately under the one-shot strategy.
            super("updateHibpCheckingProgressVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHibpCheckingProgressVisibility(visible);
        }
    }
    public class ShowSingleSignOnSignInScreenCommand extends ViewCommand<SignUpView> {
        public final String email;
        public final String firebaseToken;
        public final int authType;
        /**
         * This field holds the useNativeScreen argument under a different name; the value is
         * passed through unchanged.
         */
        public final boolean singleSignOnSignInScreen;
        /**
         * The parameters are filled positionally from showSingleSignOnSignInScreen(email,
         * firebaseToken, authType, useNativeScreen). For example, a call with ("a", "b", 2, true)
         * stores email="a", firebaseToken="b", authType=2 and
         * singleSignOnSignInScreen=true. apply() then passes ("a", "b", 2, true) back to the view.
         */
        ShowSingleSignOnSignInScreenCommand(String email, String firebaseToken, int authType, boolean singleSignOnSignInScreen) {
            super("showSingleSignOnSignInScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.firebaseToken = firebaseToken;
            this.authType = authType;
            this.singleSignOnSignInScreen = singleSignOnSignInScreen;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSingleSignOnSignInScreen(email, firebaseToken, authType, singleSignOnSignInScreen);
        }
    }
    public class UpdateInputFieldsEnablingCommand extends ViewCommand<SignUpView> {
        public final boolean enabled;
        UpdateInputFieldsEnablingCommand(boolean enabled) {
            // The tag is updateInputFieldsEnabling, while apply() calls updateInputFieldsEnabled.
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateInputFieldsEnabled(enabled);
        }
    }
    /**
     * Has no fields; applying it simply calls navigateUp on the view once.
     */
    public class NavigateUpCommand extends ViewCommand<SignUpView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }
        @Override
        public void apply(SignUpView mvpView) {
            mvpView.navigateUp();
        }
    }
}
