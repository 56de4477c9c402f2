/*
 * Stands between a presenter and its PassphraseView instances. Each interface method wraps its
 * arguments in a ViewCommand, registers it with the inherited viewCommands queue, then forwards
 * the call to every attached view. The command's strategy decides what survives for replay when a
 * view attaches later. AddToEndSingle entries (initView, showInfo) stay queued, replacing any
 * earlier command of the same class, while OneExecution entries are queued before apply and
 * dropped after it. When no view is attached, the method returns before afterApply, so a one-shot
 * command stays queued until a view arrives and receives it.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class PassphraseViewState extends MvpViewState<PassphraseView>
        implements PassphraseView {

    public class InitViewCommand extends ViewCommand<PassphraseView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassphraseView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateUpCommand extends ViewCommand<PassphraseView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PassphraseView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class OpenPassphraseExplanationLinkCommand extends ViewCommand<PassphraseView> {

        OpenPassphraseExplanationLinkCommand() {
            super("openPassphraseExplanationLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PassphraseView mvpView) {
            mvpView.openPassphraseExplanationLink();
        }
    }

    /**
     * The four arguments are stored at construction so apply can repeat the exact call;
     * navigateToSignUpScreen(a, b, 1, 2) made with no view attached is later replayed with a, b,
     * 1, 2.
     */
    public class NavigateToSignUpScreenCommand extends ViewCommand<PassphraseView> {

        public final String firstText;
        public final String secondText;
        public final int firstNumber;
        public final int secondNumber;

        NavigateToSignUpScreenCommand(String firstText, String secondText, int firstNumber, int secondNumber) {
            super("navigateToSignUpScreen", OneExecutionStateStrategy.class);
            this.firstText = firstText;
            this.secondText = secondText;
            this.firstNumber = firstNumber;
            this.secondNumber = secondNumber;
        }

        @Override
        public void apply(PassphraseView mvpView) {
            mvpView.navigateToSignUpScreen(firstText, secondText, firstNumber, secondNumber);
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // This must come before the no-view check, since it is what queues the command for views
        // that attach later.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for(PassphraseView view : views) {
            view.initView();
        }

        // For AddToEndSingle this leaves the command queued, so each view attached later also gets
        // initView.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for(PassphraseView view : views) {
            view.navigateUp();
        }

        // The OneExecution strategy removes the command here, so navigateUp is not replayed to
        // views attached afterwards.
        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void openPassphraseExplanationLink() {
        OpenPassphraseExplanationLinkCommand openPassphraseExplanationLinkCommand = new OpenPassphraseExplanationLinkCommand();
        viewCommands.beforeApply(openPassphraseExplanationLinkCommand);

        if (hasNotView()) {
            return;
        }

        for(PassphraseView view : views) {
            view.openPassphraseExplanationLink();
        }

        viewCommands.afterApply(openPassphraseExplanationLinkCommand);
    }

    @Override
    public void navigateToSignUpScreen(String firstText, String secondText, int firstNumber, int secondNumber) {
        NavigateToSignUpScreenCommand navigateToSignUpScreenCommand = new NavigateToSignUpScreenCommand(firstText, secondText, firstNumber, secondNumber);
        viewCommands.beforeApply(navigateToSignUpScreenCommand);

        // Returning skips afterApply, so the command keeps its arguments in the queue and the
        // first view to attach receives it once.
        if (hasNotView()) {
            return;
        }

        for(PassphraseView view : views) {
            view.navigateToSignUpScreen(firstText, secondText, firstNumber, secondNumber);
        }

        viewCommands.afterApply(navigateToSignUpScreenCommand);
    }

    /**
     * This works like InitViewCommand under AddToEndSingle: a new showInfo replaces any queued
     * command of this class instead of stacking.
     */
    public class ShowInfoCommand extends ViewCommand<PassphraseView> {

        ShowInfoCommand() {
            super("showInfo", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PassphraseView mvpView) {
            mvpView.showInfo();
        }
    }

    @Override
    public void showInfo() {
        ShowInfoCommand showInfoCommand = new ShowInfoCommand();
        viewCommands.beforeApply(showInfoCommand);

        if (hasNotView()) {
            return;
        }

        for(PassphraseView view : views) {
            view.showInfo();
        }

        viewCommands.afterApply(showInfoCommand);
    }
}
