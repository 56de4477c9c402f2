/*
 * Records every call made on the login view as a Moxy command object and forwards it to whichever
 * views are attached, so a presenter can drive the login screen even while no view is present.
 * Each interface method builds its matching inner command and hands it to
 * viewCommands.beforeApply, so the command's strategy can queue or replace it. It then returns
 * early if no view is attached; otherwise it calls the same method on each attached view and
 * finally calls afterApply. Commands left in the queue are replayed through their apply methods
 * when a view attaches.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements LoginView so a presenter can treat it as the view. It covers the methods declared in
 * LoginView and also initView, navigateUp and finishWithSuccess, which come through BaseView.
 */
public class LoginViewState extends MvpViewState<LoginView> implements LoginView {
    @Override
    public void makeLogout() {
        // A fresh command is built for each call and carries the method's tag and strategy; the
        // strategy, not this method, decides whether the command stays queued.
        LoginViewState.MakeLogoutCommand command = new LoginViewState.MakeLogoutCommand();
        // beforeApply runs before the early return, so a call made while no view is attached is
        // still recorded; under the one-execution strategy it stays queued until a view receives
        // it.
        this.viewCommands.beforeApply(command);
        // With no attached view there is nothing to call yet, and afterApply is skipped, which
        // leaves the command in the queue for replay.
        if (this.hasNotView()) {
            return;
        }
        // Attached views get the call directly here rather than through command.apply; both paths
        // invoke the same view method.
        for (LoginView view: this.views) {
            view.makeLogout();
        }
        // For one-execution commands, afterApply removes the command from the queue once the views
        // have received it, so it is not delivered again when a view reattaches.
        this.viewCommands.afterApply(command);
    }

    /**
     * A non-static inner class, so each command holds a reference to this view state, and its
     * package-private constructor limits creation to this package. Every command below has the
     * same shape.
     */
    public class MakeLogoutCommand extends ViewCommand<LoginView> {
        MakeLogoutCommand() {
            // The tag string names the view method, and the strategy class decides how the queue
            // treats the command.
            super("makeLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.makeLogout();
        }
    }

    @Override
    public void initView() {
        LoginViewState.InitViewCommand command = new LoginViewState.InitViewCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.initView();
        }
        this.viewCommands.afterApply(command);
    }

    public class InitViewCommand extends ViewCommand<LoginView> {
        InitViewCommand() {
            // initView uses AddToEndSingleStrategy: beforeApply removes any earlier initView
            // command and appends this one, and afterApply leaves it queued. A view that attaches
            // later, for example after recreation, therefore still receives initView once.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.initView();
        }
    }

    @Override
    public void showNetworkError() {
        LoginViewState.ShowNetworkErrorCommand command = new LoginViewState.ShowNetworkErrorCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showNetworkError();
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<LoginView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.showNetworkError();
        }
    }

    @Override
    public void navigateUp() {
        // navigateUp is not declared in LoginView; it reaches this class through BaseView and,
        // like the other one-execution commands, is delivered only once.
        LoginViewState.NavigateUpCommand command = new LoginViewState.NavigateUpCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.navigateUp();
        }
        this.viewCommands.afterApply(command);
    }

    public class NavigateUpCommand extends ViewCommand<LoginView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.navigateUp();
        }
    }

    @Override
    public void showProgressDialog() {
        LoginViewState.ShowProgressDialogCommand command = new LoginViewState.ShowProgressDialogCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showProgressDialog();
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowProgressDialogCommand extends ViewCommand<LoginView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.showProgressDialog();
        }
    }

    @Override
    public void showRequireTwoFactorVerificationScreen(String email, String password) {
        // Both arguments are captured in the command before dispatch, so a queued call replays
        // with the same values.
        LoginViewState.ShowRequireTwoFactorVerificationScreenCommand command = new LoginViewState.ShowRequireTwoFactorVerificationScreenCommand(email, password);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showRequireTwoFactorVerificationScreen(email, password);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowRequireTwoFactorVerificationScreenCommand extends ViewCommand<LoginView> {
        /**
         * email and password are held until apply runs; the public final fields let code holding
         * the command read the arguments.
         */
        public final String email;
        public final String password;

        ShowRequireTwoFactorVerificationScreenCommand(String email, String password) {
            super("showRequireTwoFactorVerificationScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.password = password;
        }

        @Override
        public void apply(LoginView view) {
            view.showRequireTwoFactorVerificationScreen(email, password);
        }
    }

    @Override
    public void hideProgressDialog() {
        // showProgressDialog and hideProgressDialog are separate one-execution commands. If both
        // are called while no view is attached, both stay queued and are replayed in call order.
        LoginViewState.HideProgressDialogCommand command = new LoginViewState.HideProgressDialogCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.hideProgressDialog();
        }
        this.viewCommands.afterApply(command);
    }

    public class HideProgressDialogCommand extends ViewCommand<LoginView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.hideProgressDialog();
        }
    }

    @Override
    public void showUnexpectedError() {
        LoginViewState.ShowUnexpectedErrorCommand command = new LoginViewState.ShowUnexpectedErrorCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showUnexpectedError();
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<LoginView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.showUnexpectedError();
        }
    }

    @Override
    public void finishFlow() {
        LoginViewState.FinishFlowCommand command = new LoginViewState.FinishFlowCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.finishFlow();
        }
        this.viewCommands.afterApply(command);
    }

    public class FinishFlowCommand extends ViewCommand<LoginView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.finishFlow();
        }
    }

    @Override
    public void showUserScheduledToDeleteDialog(String email) {
        LoginViewState.ShowUserScheduledToDeleteDialogCommand command = new LoginViewState.ShowUserScheduledToDeleteDialogCommand(email);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showUserScheduledToDeleteDialog(email);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowUserScheduledToDeleteDialogCommand extends ViewCommand<LoginView> {
        public final String email;

        ShowUserScheduledToDeleteDialogCommand(String email) {
            super("showUserScheduledToDeleteDialog", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(LoginView view) {
            view.showUserScheduledToDeleteDialog(email);
        }
    }

    @Override
    public void finishFlowWithSuccess() {
        LoginViewState.FinishFlowWithSuccessCommand command = new LoginViewState.FinishFlowWithSuccessCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.finishFlowWithSuccess();
        }
        this.viewCommands.afterApply(command);
    }

    public class FinishFlowWithSuccessCommand extends ViewCommand<LoginView> {
        FinishFlowWithSuccessCommand() {
            super("finishFlowWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.finishFlowWithSuccess();
        }
    }

    @Override
    public void showLoginIsBlocked(Integer seconds) {
        // seconds is a boxed Integer that is stored and passed on unchanged, so a null value
        // reaches the view as is.
        LoginViewState.ShowLoginIsBlockedCommand command = new LoginViewState.ShowLoginIsBlockedCommand(seconds);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showLoginIsBlocked(seconds);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowLoginIsBlockedCommand extends ViewCommand<LoginView> {
        public final Integer seconds;

        ShowLoginIsBlockedCommand(Integer seconds) {
            super("showLoginIsBlocked", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(LoginView view) {
            view.showLoginIsBlocked(seconds);
        }
    }

    @Override
    public void showIncorrectPasswordError(boolean isIncorrect) {
        // The flag is forwarded as given; calls with true and with false are recorded and
        // delivered the same way.
        LoginViewState.ShowIncorrectPasswordErrorCommand command = new LoginViewState.ShowIncorrectPasswordErrorCommand(isIncorrect);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showIncorrectPasswordError(isIncorrect);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowIncorrectPasswordErrorCommand extends ViewCommand<LoginView> {
        public final boolean isIncorrect;

        ShowIncorrectPasswordErrorCommand(boolean isIncorrect) {
            super("showIncorrectPasswordError", OneExecutionStateStrategy.class);
            this.isIncorrect = isIncorrect;
        }

        @Override
        public void apply(LoginView view) {
            view.showIncorrectPasswordError(isIncorrect);
        }
    }

    @Override
    public void showPasswordFieldError(String errorMessage) {
        LoginViewState.ShowPasswordFieldErrorCommand command = new LoginViewState.ShowPasswordFieldErrorCommand(errorMessage);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.showPasswordFieldError(errorMessage);
        }
        this.viewCommands.afterApply(command);
    }

    public class ShowPasswordFieldErrorCommand extends ViewCommand<LoginView> {
        public final String errorMessage;

        ShowPasswordFieldErrorCommand(String errorMessage) {
            super("showPasswordFieldError", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(LoginView view) {
            view.showPasswordFieldError(errorMessage);
        }
    }

    @Override
    public void updateEmailField(String email) {
        // updateEmailField uses the one-execution strategy, so once delivered, the e-mail value is
        // not sent again when the view reattaches.
        LoginViewState.UpdateEmailFieldCommand command = new LoginViewState.UpdateEmailFieldCommand(email);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.updateEmailField(email);
        }
        this.viewCommands.afterApply(command);
    }

    public class UpdateEmailFieldCommand extends ViewCommand<LoginView> {
        public final String email;

        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(LoginView view) {
            view.updateEmailField(email);
        }
    }

    @Override
    public void prepareViewForSSO() {
        LoginViewState.PrepareViewForSSOCommand command = new LoginViewState.PrepareViewForSSOCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.prepareViewForSSO();
        }
        this.viewCommands.afterApply(command);
    }

    public class PrepareViewForSSOCommand extends ViewCommand<LoginView> {
        PrepareViewForSSOCommand() {
            // Like initView, this uses AddToEndSingleStrategy: only the latest such command is
            // kept, and it is replayed to each view that attaches, so this setup is reapplied
            // after the view is recreated.
            super("prepareViewForSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.prepareViewForSSO();
        }
    }

    /**
     * Overrides the default in LoginView, so calling finishWithSuccess on this state queues its
     * own FinishWithSuccessCommand rather than a finishFlowWithSuccess one. The delegation to
     * finishFlowWithSuccess happens on the view side, when the view's default method runs.
     */
    @Override
    public void finishWithSuccess() {
        LoginViewState.FinishWithSuccessCommand command = new LoginViewState.FinishWithSuccessCommand();
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (LoginView view: this.views) {
            view.finishWithSuccess();
        }
        this.viewCommands.afterApply(command);
    }

    public class FinishWithSuccessCommand extends ViewCommand<LoginView> {
        FinishWithSuccessCommand() {
            // One-execution like the other finishing commands, so a success finish is not replayed
            // after the screen reattaches.
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LoginView view) {
            view.finishWithSuccess();
        }
    }
}
