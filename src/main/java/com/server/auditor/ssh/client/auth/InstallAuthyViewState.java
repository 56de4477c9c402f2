/*
 * Moxy view state for InstallAuthyView. It turns each call into a tagged Command and hands it to
 * send, which queues it by its strategy and delivers it to any attached views.
 */
package com.server.auditor.ssh.client.auth;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/** Queues calls for InstallAuthyView: each under its strategy, forwarded to every attached view. */
public class InstallAuthyViewState extends MvpViewState<InstallAuthyView> implements InstallAuthyView {

    /**
     * Holds the call as a lambda, so the command queue can replay it later through apply on a view
     * that attaches after the call was made.
     */
    private static final class Command extends ViewCommand<InstallAuthyView> {
        private final Consumer<InstallAuthyView> call;

        Command(String tag, Class<? extends StateStrategy> strategy, Consumer<InstallAuthyView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(InstallAuthyView mvpView) {
            call.accept(mvpView);
        }
    }

    private void send(String tag, Class<? extends StateStrategy> strategy, Consumer<InstallAuthyView> call) {
        Command command = new Command(tag, strategy, call);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (InstallAuthyView view : views) {
            call.accept(view);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        send("initView", AddToEndSingleStrategy.class, view -> view.initView());
    }

    @Override
    public void navigateNext(String token) {
        // The token is captured in the lambda, so a navigateNext made while no view is attached is
        // replayed later with the same token. Being one-shot, it is dropped once delivered.
        send("navigateNext", OneExecutionStateStrategy.class, view -> view.navigateNext(token));
    }

    @Override
    public void openInstructions() {
        send("openInstructions", OneExecutionStateStrategy.class, view -> view.openInstructions());
    }

    @Override
    public void navigateBack() {
        send("navigateBack", OneExecutionStateStrategy.class, view -> view.navigateBack());
    }
}
