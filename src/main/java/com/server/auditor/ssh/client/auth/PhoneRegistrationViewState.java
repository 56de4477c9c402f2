/*
 * Moxy view state for the phone-number step of two-factor setup, standing in for
 * EnterPhoneNumberTwoFactorAuthView between the presenter and its views. Each call becomes a
 * command that is queued first, then sent straight to every attached view, then settled by its
 * strategy. All commands are one-execution except initView, which uses add-to-end-single and stays
 * queued so that later views are initialised. While no view is attached, the presenter's calls are
 * kept in the queue and replayed in that order on attach.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Relies on the views set, viewCommands and hasNotView from MvpViewState, so it holds no fields of
 * its own; each nested command is created fresh per call.
 */
public class PhoneRegistrationViewState extends MvpViewState<EnterPhoneNumberTwoFactorAuthView>
        implements EnterPhoneNumberTwoFactorAuthView {

    /**
     * Argument-free commands like this one exist so that a call made while detached can be
     * replayed through apply.
     */
    public class ShowUnexpectedErrorCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand
                = new ShowUnexpectedErrorCommand();
        // Queuing happens first so the error is not lost when the screen is detached at the moment
        // of the failure.
        this.viewCommands.beforeApply(showUnexpectedErrorCommand);

        // Leaving here skips afterApply, so the command remains queued until Moxy applies it to
        // the next attached view and then drops it.
        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.showUnexpectedError();
        }

        // Removes the one-execution command after live delivery, so reattaching does not show the
        // error twice.
        this.viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    public class ShowCheckingProgressCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        ShowCheckingProgressCommand() {
            super("showCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.showCheckingProgress();
        }
    }

    @Override
    public void showCheckingProgress() {
        ShowCheckingProgressCommand showCheckingProgressCommand
                = new ShowCheckingProgressCommand();
        this.viewCommands.beforeApply(showCheckingProgressCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.showCheckingProgress();
        }

        this.viewCommands.afterApply(showCheckingProgressCommand);
    }

    /**
     * Paired with showCheckingProgress; both are one-execution, so a show and a hide issued while
     * detached replay in that order and the indicator ends hidden.
     */
    public class HideCheckingProgressCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        HideCheckingProgressCommand() {
            super("hideCheckingProgress", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.hideCheckingProgress();
        }
    }

    @Override
    public void hideCheckingProgress() {
        HideCheckingProgressCommand hideCheckingProgressCommand
                = new HideCheckingProgressCommand();
        this.viewCommands.beforeApply(hideCheckingProgressCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.hideCheckingProgress();
        }

        this.viewCommands.afterApply(hideCheckingProgressCommand);
    }

    public class NavigateUpCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand
                = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.navigateUp();
        }

        this.viewCommands.afterApply(navigateUpCommand);
    }

    public class ShowNetworkErrorCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand
                = new ShowNetworkErrorCommand();
        this.viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.showNetworkError();
        }

        this.viewCommands.afterApply(showNetworkErrorCommand);
    }

    /**
     * The only add-to-end-single command here: a new initView replaces any earlier one in the
     * queue and is replayed to every view that attaches later.
     */
    public class InitViewCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand
                = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.initView();
        }

        // For this strategy afterApply keeps the command, which is what lets a later view receive
        // initView.
        this.viewCommands.afterApply(initViewCommand);
    }

    /**
     * The move to the token-entry step is one-execution, so the transition is delivered once and
     * not repeated when the view reattaches.
     */
    public class ShowEnterTokenScreenCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {

        ShowEnterTokenScreenCommand() {
            super("showEnterTokenScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.showEnterTokenScreen();
        }
    }

    @Override
    public void showEnterTokenScreen() {
        ShowEnterTokenScreenCommand showEnterTokenScreenCommand
                = new ShowEnterTokenScreenCommand();
        this.viewCommands.beforeApply(showEnterTokenScreenCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.showEnterTokenScreen();
        }

        this.viewCommands.afterApply(showEnterTokenScreenCommand);
    }

    public class ShowPhoneRegistrationErrorCommand
            extends ViewCommand<EnterPhoneNumberTwoFactorAuthView> {
        /**
         * Keeps the error text for deferred delivery; apply passes this stored string rather than
         * asking the presenter again.
         */
        public final String message;

        ShowPhoneRegistrationErrorCommand(String message) {
            super("showPhoneRegistrationError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(EnterPhoneNumberTwoFactorAuthView mvpView) {
            mvpView.showPhoneRegistrationError(this.message);
        }
    }

    @Override
    public void showPhoneRegistrationError(String message) {
        ShowPhoneRegistrationErrorCommand showPhoneRegistrationErrorCommand
                = new ShowPhoneRegistrationErrorCommand(message);
        // Each call adds its own command, so two registration errors raised while detached are
        // both shown, in order, on attach.
        this.viewCommands.beforeApply(showPhoneRegistrationErrorCommand);

        if (hasNotView()) return;

        for (EnterPhoneNumberTwoFactorAuthView view : this.views) {
            view.showPhoneRegistrationError(message);
        }

        this.viewCommands.afterApply(showPhoneRegistrationErrorCommand);
    }

}
