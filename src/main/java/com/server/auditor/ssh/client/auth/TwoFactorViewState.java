/*
 * Moxy view state for TwoFactorView. Each interface call is turned into a command that records its
 * arguments, is queued in the shared viewCommands state, is sent directly to every attached view,
 * and is then settled by its strategy. One-execution commands cover the errors, progress,
 * navigation and screen transitions; they are dropped once a view has received them and survive
 * only while no view is attached. initView and applySSOForView use add-to-end-single, so the
 * latest of each stays queued and is replayed to views attached later. The presenter can therefore
 * call these methods at any time, attached or not.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Has no state of its own: the views set, the command queue and hasNotView come from MvpViewState,
 * and each method allocates a new command per call.
 */
public class TwoFactorViewState extends MvpViewState<TwoFactorView> implements TwoFactorView {

    /**
     * The empty-password and empty-passphrase errors are separate commands, so both can be queued
     * and both are shown when a view attaches.
     */
    public class ShowEmptyPasswordErrorCommand extends ViewCommand<TwoFactorView> {

        ShowEmptyPasswordErrorCommand() {
            super("showEmptyPasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showEmptyPasswordError();
        }
    }

    @Override
    public void showEmptyPasswordError() {
        ShowEmptyPasswordErrorCommand showEmptyPasswordErrorCommand
                = new ShowEmptyPasswordErrorCommand();
        // Queued before the view check so the error survives a moment with no attached view.
        this.viewCommands.beforeApply(showEmptyPasswordErrorCommand);

        // Returning early skips afterApply; the command stays queued until the next attach applies
        // it once and removes it.
        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showEmptyPasswordError();
        }

        // Drops this one-execution command after live delivery, so it is not shown again when a
        // view reattaches.
        this.viewCommands.afterApply(showEmptyPasswordErrorCommand);
    }

    public class ShowEmptyPassphraseErrorCommand extends ViewCommand<TwoFactorView> {

        ShowEmptyPassphraseErrorCommand() {
            super("showEmptyPassphraseError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showEmptyPassphraseError();
        }
    }

    @Override
    public void showEmptyPassphraseError() {
        ShowEmptyPassphraseErrorCommand showEmptyPassphraseErrorCommand
                = new ShowEmptyPassphraseErrorCommand();
        this.viewCommands.beforeApply(showEmptyPassphraseErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showEmptyPassphraseError();
        }

        this.viewCommands.afterApply(showEmptyPassphraseErrorCommand);
    }

    public class ShowIncorrectPasswordErrorCommand extends ViewCommand<TwoFactorView> {

        ShowIncorrectPasswordErrorCommand() {
            super("showIncorrectPasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showIncorrectPasswordError();
        }
    }

    @Override
    public void showIncorrectPasswordError() {
        ShowIncorrectPasswordErrorCommand showIncorrectPasswordErrorCommand
                = new ShowIncorrectPasswordErrorCommand();
        this.viewCommands.beforeApply(showIncorrectPasswordErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showIncorrectPasswordError();
        }

        this.viewCommands.afterApply(showIncorrectPasswordErrorCommand);
    }

    /**
     * Add-to-end-single: a new call removes any earlier applySSOForView command from the queue and
     * appends itself, so the state never holds more than one.
     */
    public class ApplySSOForViewCommand extends ViewCommand<TwoFactorView> {

        ApplySSOForViewCommand() {
            super("applySSOForView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.applySSOForView();
        }
    }

    @Override
    public void applySSOForView() {
        ApplySSOForViewCommand applySSOForViewCommand
                = new ApplySSOForViewCommand();
        this.viewCommands.beforeApply(applySSOForViewCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.applySSOForView();
        }

        // afterApply leaves this command queued, so every view attached later also gets
        // applySSOForView, at its position after any commands queued before it.
        this.viewCommands.afterApply(applySSOForViewCommand);
    }

    /**
     * initView follows the same add-to-end-single rule as applySSOForView, so their relative order
     * in the queue is the order of their latest calls.
     */
    public class InitViewCommand extends ViewCommand<TwoFactorView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand
                = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    /**
     * One-execution navigation: if issued while detached it runs once on the next attach, and
     * after that it is gone from the queue.
     */
    public class NavigateUpCommand extends ViewCommand<TwoFactorView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand
                = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.navigateUp();
        }

        this.viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * Showing and hiding checking progress are independent one-execution commands; a show followed
     * by a hide while detached both replay, in that order, so the indicator ends hidden.
     */
    public class ShowCheckingProgressCommand extends ViewCommand<TwoFactorView> {

        ShowCheckingProgressCommand() {
            super("showCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showCheckingProgress();
        }
    }

    @Override
    public void showCheckingProgress() {
        ShowCheckingProgressCommand showCheckingProgressCommand
                = new ShowCheckingProgressCommand();
        this.viewCommands.beforeApply(showCheckingProgressCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showCheckingProgress();
        }

        this.viewCommands.afterApply(showCheckingProgressCommand);
    }

    public class HideCheckingProgressCommand extends ViewCommand<TwoFactorView> {

        HideCheckingProgressCommand() {
            super("hideCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.hideCheckingProgress();
        }
    }

    @Override
    public void hideCheckingProgress() {
        HideCheckingProgressCommand hideCheckingProgressCommand
                = new HideCheckingProgressCommand();
        this.viewCommands.beforeApply(hideCheckingProgressCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.hideCheckingProgress();
        }

        this.viewCommands.afterApply(hideCheckingProgressCommand);
    }

    /**
     * Network errors raised while detached are kept one per call: three failures produce three
     * queued commands and three deliveries on attach.
     */
    public class ShowNetworkErrorCommand extends ViewCommand<TwoFactorView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand
                = new ShowNetworkErrorCommand();
        this.viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showNetworkError();
        }

        this.viewCommands.afterApply(showNetworkErrorCommand);
    }

    /**
     * The incorrect-passphrase and incorrect-password errors are separate commands, so queuing one
     * does not affect a pending other.
     */
    public class ShowIncorrectPassphraseErrorCommand extends ViewCommand<TwoFactorView> {

        ShowIncorrectPassphraseErrorCommand() {
            super("showIncorrectPassphraseError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showIncorrectPassphraseError();
        }
    }

    @Override
    public void showIncorrectPassphraseError() {
        ShowIncorrectPassphraseErrorCommand showIncorrectPassphraseErrorCommand
                = new ShowIncorrectPassphraseErrorCommand();
        this.viewCommands.beforeApply(showIncorrectPassphraseErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showIncorrectPassphraseError();
        }

        this.viewCommands.afterApply(showIncorrectPassphraseErrorCommand);
    }

    public class ShowOutdatedAppErrorCommand extends ViewCommand<TwoFactorView> {

        ShowOutdatedAppErrorCommand() {
            super("showOutdatedAppError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showOutdatedAppError();
        }
    }

    @Override
    public void showOutdatedAppError() {
        ShowOutdatedAppErrorCommand showOutdatedAppErrorCommand
                = new ShowOutdatedAppErrorCommand();
        this.viewCommands.beforeApply(showOutdatedAppErrorCommand);

        // The early return keeps the outdated-app command queued, so the first view to attach
        // still shows it.
        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showOutdatedAppError();
        }

        this.viewCommands.afterApply(showOutdatedAppErrorCommand);
    }

    /**
     * Shares its name with commands in the other view states, but this one is typed to
     * TwoFactorView and applies only to views of that interface.
     */
    public class ShowUnexpectedErrorCommand extends ViewCommand<TwoFactorView> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand
                = new ShowUnexpectedErrorCommand();
        this.viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showUnexpectedError();
        }

        this.viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    /**
     * Stores the checking error text; apply passes this saved reference, so a deferred view gets
     * exactly the string the presenter supplied.
     */
    public class ShowCheckingErrorCommand extends ViewCommand<TwoFactorView> {
        public final String error;

        ShowCheckingErrorCommand(String error) {
            super("showCheckingError", OneExecutionStateStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showCheckingError(this.error);
        }
    }

    @Override
    public void showCheckingError(String error) {
        // For example, showCheckingError("x") with no view queues one command holding "x"; on
        // attach the view receives showCheckingError("x") once, and the queue then no longer
        // contains it.
        ShowCheckingErrorCommand showCheckingErrorCommand
                = new ShowCheckingErrorCommand(error);
        this.viewCommands.beforeApply(showCheckingErrorCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showCheckingError(error);
        }

        this.viewCommands.afterApply(showCheckingErrorCommand);
    }

    /**
     * Carries a single String into the disable-two-factor screen call; like every command here
     * except initView and applySSOForView, it is delivered once.
     */
    public class ShowDisableTwoFactorScreenCommand extends ViewCommand<TwoFactorView> {
        public final String value;

        ShowDisableTwoFactorScreenCommand(String value) {
            super("showDisableTwoFactorScreen", OneExecutionStateStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showDisableTwoFactorScreen(this.value);
        }
    }

    @Override
    public void showDisableTwoFactorScreen(String value) {
        ShowDisableTwoFactorScreenCommand showDisableTwoFactorScreenCommand
                = new ShowDisableTwoFactorScreenCommand(value);
        this.viewCommands.beforeApply(showDisableTwoFactorScreenCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showDisableTwoFactorScreen(value);
        }

        this.viewCommands.afterApply(showDisableTwoFactorScreenCommand);
    }

    /**
     * Same shape as the disable command: one stored String, replayed through apply if the call
     * happened while detached.
     */
    public class ShowInstallAuthyScreenCommand extends ViewCommand<TwoFactorView> {
        public final String value;

        ShowInstallAuthyScreenCommand(String value) {
            super("showInstallAuthyScreen", OneExecutionStateStrategy.class);
            this.value = value;
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showInstallAuthyScreen(this.value);
        }
    }

    @Override
    public void showInstallAuthyScreen(String value) {
        ShowInstallAuthyScreenCommand showInstallAuthyScreenCommand
                = new ShowInstallAuthyScreenCommand(value);
        this.viewCommands.beforeApply(showInstallAuthyScreenCommand);

        if (hasNotView()) return;

        for (TwoFactorView view : this.views) {
            view.showInstallAuthyScreen(value);
        }

        this.viewCommands.afterApply(showInstallAuthyScreenCommand);
    }

    /**
     * All four values are stored so a deferred replay passes them in the same order as the live
     * call.
     */
    public class ShowCopyTwoFactorCodeScreenCommand extends ViewCommand<TwoFactorView> {
        /**
         * These final fields fix the arguments at call time, so a later replay does not depend on
         * anything the presenter holds afterwards.
         */
        public final String token;
        public final String providerCode;
        public final String issuer;
        public final String email;

        ShowCopyTwoFactorCodeScreenCommand(String token, String providerCode, String issuer, String email) {
            super("showCopyTwoFactorCodeScreen", OneExecutionStateStrategy.class);
            this.token = token;
            this.providerCode = providerCode;
            this.issuer = issuer;
            this.email = email;
        }

        @Override
        public void apply(TwoFactorView mvpView) {
            mvpView.showCopyTwoFactorCodeScreen(this.token, this.providerCode, this.issuer, this.email);
        }
    }

    @Override
    public void showCopyTwoFactorCodeScreen(String token, String providerCode, String issuer, String email) {
        // All four arguments are captured before the view check, so none is lost if no view is
        // attached.
        ShowCopyTwoFactorCodeScreenCommand showCopyTwoFactorCodeScreenCommand
                = new ShowCopyTwoFactorCodeScreenCommand(token, providerCode, issuer, email);
        this.viewCommands.beforeApply(showCopyTwoFactorCodeScreenCommand);

        if (hasNotView()) return;

        // Live delivery passes the parameters themselves rather than the command's fields; both
        // hold the same references.
        for (TwoFactorView view : this.views) {
            view.showCopyTwoFactorCodeScreen(token, providerCode, issuer, email);
        }

        // Removes the command once delivered, so reattaching does not open the copy-code screen a
        // second time.
        this.viewCommands.afterApply(showCopyTwoFactorCodeScreenCommand);
    }


}
