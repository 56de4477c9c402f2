/*
 * Records and forwards each AuthView4 call for Moxy. Each override wraps its arguments in a
 * ViewCommand and passes it to viewCommands.beforeApply so the command's strategy can queue it. It
 * then calls the same method on every attached view and reports the command through afterApply.
 * With no view attached the call stops after queueing, and the command's apply method replays it
 * once a view attaches. Most commands use OneExecutionStateStrategy. The initView and showInfo
 * commands use AddToEndSingleStrategy, and showInfo is queued under the tag "initActionBar".
 */
package com.server.auditor.ssh.client.contracts.auth;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implementing AuthView4 itself lets a presenter call this object as if it were the screen; the
 * real screens are the entries of the inherited views collection.
 */
public class AuthViewState5 extends MvpViewState<com.server.auditor.ssh.client.contracts.auth.AuthView4> implements com.server.auditor.ssh.client.contracts.auth.AuthView4 {

    @Override
    public void updatePasswordStrengthScore(Strength score) {
        // The command is built before any view check so that this score is captured even when
        // nothing is attached yet.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdatePasswordStrengthScoreCommand updatePasswordStrengthScoreCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdatePasswordStrengthScoreCommand(score);
        // beforeApply lets the command's strategy put it in the queue; under
        // OneExecutionStateStrategy it stays there until a view has received it.
        viewCommands.beforeApply(updatePasswordStrengthScoreCommand);

        // With no view the method returns here and skips afterApply, so the queued command is not
        // removed and is applied when a view attaches.
        if (hasNotView()) return;

        // Every attached view gets the call directly, with the same argument the command holds.
        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updatePasswordStrengthScore(score);
        }

        // afterApply is reached only after the views were called; for a one-execution command this
        // removes it from the queue, so the next attach does not repeat it.
        viewCommands.afterApply(updatePasswordStrengthScoreCommand);
    }

    @Override
    public void openHowDoWeKnowLink() {
        // The command carries no data, only its tag and strategy.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.OpenHowDoWeKnowLinkCommand openHowDoWeKnowLinkCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.OpenHowDoWeKnowLinkCommand();
        viewCommands.beforeApply(openHowDoWeKnowLinkCommand);

        // A link-open request made while detached is performed once on the next attach, not again
        // on later attaches.
        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.openHowDoWeKnowLink();
        }

        viewCommands.afterApply(openHowDoWeKnowLinkCommand);
    }

    @Override
    public void updateFirstSuggestionVisibility(boolean visible) {
        // The boolean is stored in the command so a replay shows or hides the first suggestion
        // with the value from this call.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateFirstSuggestionVisibilityCommand updateFirstSuggestionVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateFirstSuggestionVisibilityCommand(visible);
        viewCommands.beforeApply(updateFirstSuggestionVisibilityCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateFirstSuggestionVisibility(visible);
        }

        viewCommands.afterApply(updateFirstSuggestionVisibilityCommand);
    }

    @Override
    public void updateHibpButtonVisibility(boolean visible) {
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHibpButtonVisibilityCommand updateHibpButtonVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHibpButtonVisibilityCommand(visible);
        viewCommands.beforeApply(updateHibpButtonVisibilityCommand);

        // Several visibility calls made while detached are each queued and replay in call order,
        // so for example true then false leaves the button hidden.
        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateHibpButtonVisibility(visible);
        }

        viewCommands.afterApply(updateHibpButtonVisibilityCommand);
    }

    @Override
    public void updateHowDoWeKnowVisibility(boolean visible) {
        // Follows the same queue-then-forward order as the other visibility setters.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHowDoWeKnowVisibilityCommand updateHowDoWeKnowVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHowDoWeKnowVisibilityCommand(visible);
        viewCommands.beforeApply(updateHowDoWeKnowVisibilityCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateHowDoWeKnowVisibility(visible);
        }

        viewCommands.afterApply(updateHowDoWeKnowVisibilityCommand);
    }

    @Override
    public void setSecondSuggestion(String suggestion) {
        // The suggestion text is forwarded as given, null or empty included; nothing here checks
        // it.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetSecondSuggestionCommand setSecondSuggestionCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetSecondSuggestionCommand(suggestion);
        viewCommands.beforeApply(setSecondSuggestionCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.setSecondSuggestion(suggestion);
        }

        viewCommands.afterApply(setSecondSuggestionCommand);
    }

    @Override
    public void finishFlowWithResult(int result) {
        // The int result is passed through unchanged; if no view is attached, the finish reaches
        // the first view that attaches, once.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.FinishFlowWithResultCommand finishFlowWithResultCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.FinishFlowWithResultCommand(result);
        viewCommands.beforeApply(finishFlowWithResultCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.finishFlowWithResult(result);
        }

        viewCommands.afterApply(finishFlowWithResultCommand);
    }

    @Override
    public void showPassphraseError(String errorMessage) {
        // The errorMessage argument ends up in the command's field named message.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowPassphraseErrorCommand showPassphraseErrorCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowPassphraseErrorCommand(errorMessage);
        viewCommands.beforeApply(showPassphraseErrorCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.showPassphraseError(errorMessage);
        }

        viewCommands.afterApply(showPassphraseErrorCommand);
    }

    @Override
    public void updatePasswordWarningVisibility(boolean visible) {
        // Warning visibility and warning text are separate commands, so their relative order of
        // arrival at the view follows the order of the calls.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdatePasswordWarningVisibilityCommand updatePasswordWarningVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdatePasswordWarningVisibilityCommand(visible);
        viewCommands.beforeApply(updatePasswordWarningVisibilityCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updatePasswordWarningVisibility(visible);
        }

        viewCommands.afterApply(updatePasswordWarningVisibilityCommand);
    }

    @Override
    public void updateSecondSuggestionVisibility(boolean visible) {
        // Same flow as the first-suggestion setter, applied to the second suggestion.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateSecondSuggestionVisibilityCommand updateSecondSuggestionVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateSecondSuggestionVisibilityCommand(visible);
        viewCommands.beforeApply(updateSecondSuggestionVisibilityCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateSecondSuggestionVisibility(visible);
        }

        viewCommands.afterApply(updateSecondSuggestionVisibilityCommand);
    }

    @Override
    public void updateContinueButtonEnabling(boolean enable) {
        // Each attached view is called in turn, so with two views both continue buttons are
        // toggled.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateContinueButtonEnablingCommand updateContinueButtonEnablingCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateContinueButtonEnablingCommand(enable);
        viewCommands.beforeApply(updateContinueButtonEnablingCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateContinueButtonEnabling(enable);
        }

        viewCommands.afterApply(updateContinueButtonEnablingCommand);
    }

    @Override
    public void updateHibpCheckingProgressVisibility(boolean visible) {
        // A progress show or hide made while detached waits in the queue until a view attaches.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHibpCheckingProgressVisibilityCommand updateHibpCheckingProgressVisibilityCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateHibpCheckingProgressVisibilityCommand(visible);
        viewCommands.beforeApply(updateHibpCheckingProgressVisibilityCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateHibpCheckingProgressVisibility(visible);
        }

        viewCommands.afterApply(updateHibpCheckingProgressVisibilityCommand);
    }

    @Override
    public void setFirstSuggestion(String suggestion) {
        // The text is captured in SetFirstSuggestionCommand's message field for replay.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetFirstSuggestionCommand setFirstSuggestionCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetFirstSuggestionCommand(suggestion);
        viewCommands.beforeApply(setFirstSuggestionCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.setFirstSuggestion(suggestion);
        }

        viewCommands.afterApply(setFirstSuggestionCommand);
    }

    @Override
    public void showHibpCheckingSuggestion() {
        // No arguments; the queued command only reminds the view to show this suggestion.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowHibpCheckingSuggestionCommand showHibpCheckingSuggestionCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowHibpCheckingSuggestionCommand();
        viewCommands.beforeApply(showHibpCheckingSuggestionCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.showHibpCheckingSuggestion();
        }

        viewCommands.afterApply(showHibpCheckingSuggestionCommand);
    }

    @Override
    public void updateInputFieldsEnabling(boolean enable) {
        // The enable flag is kept in the command's enabled field, so replay restores the value
        // given here.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateInputFieldsEnablingCommand updateInputFieldsEnablingCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.UpdateInputFieldsEnablingCommand(enable);
        viewCommands.beforeApply(updateInputFieldsEnablingCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.updateInputFieldsEnabling(enable);
        }

        viewCommands.afterApply(updateInputFieldsEnablingCommand);
    }

    @Override
    public void setPasswordWarning(String text) {
        // The text is stored in SetPasswordWarningCommand's message field.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetPasswordWarningCommand setPasswordWarningCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.SetPasswordWarningCommand(text);
        viewCommands.beforeApply(setPasswordWarningCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.setPasswordWarning(text);
        }

        viewCommands.afterApply(setPasswordWarningCommand);
    }

    @Override
    public void initView() {
        // This command uses AddToEndSingleStrategy. beforeApply drops any earlier initView command
        // with the same tag and appends this one, and afterApply leaves it queued, so each view
        // that attaches later is initialised again.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.InitViewCommand initViewCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showProgressDialog() {
        // Show and hide are separate one-execution commands, so while detached a show followed by
        // a hide both replay in order and leave the dialog hidden.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowProgressDialogCommand showProgressDialogCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        // Without a view the hide stays queued until a view attaches.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.HideProgressDialogCommand hideProgressDialogCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void navigateToSyncKeysAndIdentitiesScreen() {
        // Navigation made while detached runs once on the next attach and is then dropped by
        // afterApply.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.NavigateToSyncKeysAndIdentitiesScreenCommand navigateToSyncKeysAndIdentitiesScreenCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.NavigateToSyncKeysAndIdentitiesScreenCommand();
        viewCommands.beforeApply(navigateToSyncKeysAndIdentitiesScreenCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.navigateToSyncKeysAndIdentitiesScreen();
        }

        viewCommands.afterApply(navigateToSyncKeysAndIdentitiesScreenCommand);
    }

    @Override
    public void navigateUp() {
        // navigateUp is a CommonView call; it is queued and forwarded in the same way as the
        // AuthView4 ones.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.NavigateUpCommand navigateUpCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void showErrorSnackBar(String message) {
        // The message string is both stored in the command and passed straight to each attached
        // view.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowErrorSnackBarCommand showErrorSnackBarCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.ShowErrorSnackBarCommand(message);
        viewCommands.beforeApply(showErrorSnackBarCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.showErrorSnackBar(message);
        }

        viewCommands.afterApply(showErrorSnackBarCommand);
    }

    @Override
    public void showInfo() {
        // showInfo is recorded as an InitActionBarCommand tagged "initActionBar" with
        // AddToEndSingleStrategy. A newer call replaces the queued one with the same tag, and the
        // command stays for replay to views that attach later.
        com.server.auditor.ssh.client.contracts.auth.AuthViewState5.InitActionBarCommand initActionBarCommand = new com.server.auditor.ssh.client.contracts.auth.AuthViewState5.InitActionBarCommand();
        viewCommands.beforeApply(initActionBarCommand);

        if (hasNotView()) return;

        for (com.server.auditor.ssh.client.contracts.auth.AuthView4 view : views) {
            view.showInfo();
        }

        viewCommands.afterApply(initActionBarCommand);
    }

    /**
     * Replay form of navigateUp; being one-execution, a view that attaches again is not navigated
     * up twice.
     */
    public class NavigateUpCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        NavigateUpCommand() {
            // The string is the command's tag, and the class argument chooses how the queue treats
            // it.
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.navigateUp();
        }
    }

    /**
     * Under AddToEndSingleStrategy only one command with this tag stays queued, so repeated
     * initView calls do not grow the replay list.
     */
    public class InitViewCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.initView();
        }
    }

    /**
     * Its tag "initActionBar" differs from the showInfo method it applies; tag-based strategies
     * match it by that tag.
     */
    public class InitActionBarCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        InitActionBarCommand() {
            super("initActionBar", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.showInfo();
        }
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to the enclosing view state. The
     * constructor is package-private, so code outside this package cannot create one directly.
     */
    public class ShowErrorSnackBarCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        /**
         * Public and final: the snackbar text can be read from the queued command but not changed
         * after queueing.
         */
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            // Replay hands the stored text to the view that receives the command.
            mvpView.showErrorSnackBar(message);
        }
    }

    /**
     * Holds the passphrase error for a view that attaches after the call.
     */
    public class ShowPassphraseErrorCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        public final String message;

        ShowPassphraseErrorCommand(String message) {
            super("showPassphraseError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.showPassphraseError(message);
        }
    }

    /**
     * Carries no data; replay simply repeats the navigation once.
     */
    public class NavigateToSyncKeysAndIdentitiesScreenCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        NavigateToSyncKeysAndIdentitiesScreenCommand() {
            super("navigateToSyncKeysAndIdentitiesScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.navigateToSyncKeysAndIdentitiesScreen();
        }
    }

    /**
     * Paired with ShowProgressDialogCommand; both are one-execution, so queue order decides the
     * final dialog state.
     */
    public class HideProgressDialogCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    /**
     * Replays the dialog show once for a late-attaching view.
     */
    public class ShowProgressDialogCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.showProgressDialog();
        }
    }

    /**
     * The enabled flag is fixed at construction and applied unchanged on replay.
     */
    public class UpdateInputFieldsEnablingCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        public final boolean enabled;

        UpdateInputFieldsEnablingCommand(boolean enabled) {
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateInputFieldsEnabling(enabled);
        }
    }

    /**
     * One-execution, so a view attaching later does not reopen the link.
     */
    public class OpenHowDoWeKnowLinkCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {
        OpenHowDoWeKnowLinkCommand() {
            super("openHowDoWeKnowLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.openHowDoWeKnowLink();
        }
    }

    /**
     * Stores the requested warning visibility for replay.
     */
    public class UpdatePasswordWarningVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdatePasswordWarningVisibilityCommand(boolean visible) {
            super("updatePasswordWarningVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updatePasswordWarningVisibility(visible);
        }
    }

    /**
     * The field is named message although the view method's parameter is text; apply passes it as
     * that text.
     */
    public class SetPasswordWarningCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final String message;

        SetPasswordWarningCommand(String message) {
            super("setPasswordWarning", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.setPasswordWarning(message);
        }
    }

    /**
     * Keeps the second suggestion string for delivery on attach.
     */
    public class SetSecondSuggestionCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final String message;

        SetSecondSuggestionCommand(String message) {
            super("setSecondSuggestion", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.setSecondSuggestion(message);
        }
    }

    /**
     * Keeps the first suggestion string for delivery on attach.
     */
    public class SetFirstSuggestionCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final String message;

        SetFirstSuggestionCommand(String message) {
            super("setFirstSuggestion", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.setFirstSuggestion(message);
        }
    }

    /**
     * Replays the second-suggestion visibility with the boolean from the original call.
     */
    public class UpdateSecondSuggestionVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdateSecondSuggestionVisibilityCommand(boolean visible) {
            super("updateSecondSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateSecondSuggestionVisibility(visible);
        }
    }

    /**
     * Replays the first-suggestion visibility with the boolean from the original call.
     */
    public class UpdateFirstSuggestionVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdateFirstSuggestionVisibilityCommand(boolean visible) {
            super("updateFirstSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateFirstSuggestionVisibility(visible);
        }
    }

    /**
     * Stores the boolean for the how-do-we-know control's visibility.
     */
    public class UpdateHowDoWeKnowVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdateHowDoWeKnowVisibilityCommand(boolean visible) {
            super("updateHowDoWeKnowVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateHowDoWeKnowVisibility(visible);
        }
    }

    /**
     * Stores the Hibp progress visibility until a view receives it.
     */
    public class UpdateHibpCheckingProgressVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdateHibpCheckingProgressVisibilityCommand(boolean visible) {
            super("updateHibpCheckingProgressVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateHibpCheckingProgressVisibility(visible);
        }
    }

    /**
     * No state; applying it just calls showHibpCheckingSuggestion on the view.
     */
    public class ShowHibpCheckingSuggestionCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        ShowHibpCheckingSuggestionCommand() {
            super("showHibpCheckingSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.showHibpCheckingSuggestion();
        }
    }

    public class UpdatePasswordStrengthScoreCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        /**
         * The constructor stores the reference it is given, so replay hands the view that same
         * Strength object.
         */
        public final Strength strength;

        UpdatePasswordStrengthScoreCommand(Strength strength) {
            super("updatePasswordStrengthScore", OneExecutionStateStrategy.class);
            this.strength = strength;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updatePasswordStrengthScore(strength);
        }
    }

    /**
     * Replays the continue-button enable flag once.
     */
    public class UpdateContinueButtonEnablingCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean enabled;

        UpdateContinueButtonEnablingCommand(boolean enabled) {
            super("updateContinueButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateContinueButtonEnabling(enabled);
        }
    }

    /**
     * Replays the Hibp button visibility once.
     */
    public class UpdateHibpButtonVisibilityCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        public final boolean visible;

        UpdateHibpButtonVisibilityCommand(boolean visible) {
            super("updateHibpButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.updateHibpButtonVisibility(visible);
        }
    }

    public class FinishFlowWithResultCommand extends ViewCommand<com.server.auditor.ssh.client.contracts.auth.AuthView4> {

        /**
         * Kept so that a view attaching late finishes with the value from the original call.
         */
        public final int result;

        FinishFlowWithResultCommand(int result) {
            super("finishFlowWithResult", OneExecutionStateStrategy.class);
            this.result = result;
        }

        @Override
        public void apply(com.server.auditor.ssh.client.contracts.auth.AuthView4 mvpView) {
            mvpView.finishFlowWithResult(result);
        }
    }
}
