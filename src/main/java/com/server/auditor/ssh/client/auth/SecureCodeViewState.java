/*
 * Moxy view state for SecureCodeView. Calls become tagged Commands that send records in the queue
 * under their strategy and passes on to attached views; views that attach later get the queued
 * commands replayed.
 */
package com.server.auditor.ssh.client.auth;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/** Queues calls for SecureCodeView: each under its strategy, forwarded to every attached view. */
public class SecureCodeViewState extends MvpViewState<SecureCodeView> implements SecureCodeView {

    private static final class Command extends ViewCommand<SecureCodeView> {
        private final Consumer<SecureCodeView> call;

        Command(String tag, Class<? extends StateStrategy> strategy, Consumer<SecureCodeView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(SecureCodeView mvpView) {
            call.accept(mvpView);
        }
    }

    private void send(String tag, Class<? extends StateStrategy> strategy, Consumer<SecureCodeView> call) {
        Command command = new Command(tag, strategy, call);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        // Every attached view gets the call in turn before afterApply lets the strategy update the
        // queue once for all of them.
        for (SecureCodeView view : views) {
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        send("initView", AddToEndSingleStrategy.class, view -> view.initView());
    }

    @Override
    public void navigateUp() {
        send("navigateUp", OneExecutionStateStrategy.class, view -> view.navigateUp());
    }

    @Override
    public void showCodeWithTimer(String code, long duration) {
        // One-shot: the code and duration are delivered once and not replayed, so a view recreated
        // later does not receive this code and duration again; a new call is needed.
        send("showCodeWithTimer", OneExecutionStateStrategy.class, view -> view.showCodeWithTimer(code, duration));
    }

    @Override
    public void showProviders(java.util.List<com.server.auditor.ssh.client.models.TwoFactorProvider> providers) {
        send("showProviders", OneExecutionStateStrategy.class, view -> view.showProviders(providers));
    }
}
