/*
 * Records the SecondaryCodeView calls it implements as Moxy commands and forwards them to attached
 * views. It uses the same record, check, forward and afterApply order as TeamMembersViewState.
 * initView is kept for replay on later attaches. showSecondaryError and navigateUp are
 * one-execution, so each is delivered once and then dropped from the queue.
 */
package com.server.auditor.ssh.client.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TwoFactorViewState2 extends MvpViewState<SecondaryCodeView> implements SecondaryCodeView {

    public class InitViewCommand extends ViewCommand<SecondaryCodeView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SecondaryCodeView mvpView) {
            mvpView.initView();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Recorded first, so a view that attaches later still gets initView; a repeated call
        // replaces the earlier queued copy.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SecondaryCodeView view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    /**
     * apply re-issues showSecondaryError, passing the provider name captured when the command was
     * built.
     */
    public class ShowChooseTwoFactorProviderScreenCommand extends ViewCommand<SecondaryCodeView> {
        public final String provider;

        ShowChooseTwoFactorProviderScreenCommand(String provider) {
            super("showChooseTwoFactorProviderScreen", OneExecutionStateStrategy.class);

            this.provider = provider;
        }

        @Override
        public void apply(SecondaryCodeView mvpView) {
            mvpView.showSecondaryError(provider);
        }
    }

    @Override
    public void showSecondaryError(String providerName) {
        ShowChooseTwoFactorProviderScreenCommand showChooseTwoFactorProviderScreenCommand = new ShowChooseTwoFactorProviderScreenCommand(providerName);
        // A provider name given while no view is attached is queued and shown once by the next
        // view; a second such call queues a second command.
        viewCommands.beforeApply(showChooseTwoFactorProviderScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SecondaryCodeView view : views) {
            view.showSecondaryError(providerName);
        }

        viewCommands.afterApply(showChooseTwoFactorProviderScreenCommand);
    }

    public class NavigateUpCommand extends ViewCommand<SecondaryCodeView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SecondaryCodeView mvpView) {
            mvpView.navigateUp();
        }
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        // A navigateUp made while detached waits in the queue and runs once when a view attaches,
        // after which it is removed.
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (SecondaryCodeView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }
}
