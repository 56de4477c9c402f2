/*
 * Moxy view state for CodeView. Each interface method wraps its call in a Command tagged with the
 * method name and routes it through send. send records the command in the queue under the chosen
 * strategy and, if views are attached, runs it on each one. The queued commands are what a view
 * attaching later gets replayed.
 */
package com.server.auditor.ssh.client.auth;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/** Queues calls for CodeView: each under its strategy, forwarded to every attached view. */
public class ChangeEmailViewState extends MvpViewState<CodeView> implements CodeView {

    private static final class Command extends ViewCommand<CodeView> {
        private final Consumer<CodeView> call;

        Command(String tag, Class<? extends StateStrategy> strategy, Consumer<CodeView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(CodeView mvpView) {
            call.accept(mvpView);
        }
    }

    private void send(String tag, Class<? extends StateStrategy> strategy, Consumer<CodeView> call) {
        Command command = new Command(tag, strategy, call);
        // Recorded before the view check, so a call made while no view is attached still waits in
        // the queue and is applied when one attaches.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CodeView view : views) {
            call.accept(view);
        }
        // Reached only after delivery. For OneExecutionStateStrategy it drops the command so it is
        // not replayed; the early return skips this step, which keeps undelivered one-shot
        // commands queued.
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
    public void finishWithSuccess() {
        send("finishWithSuccess", OneExecutionStateStrategy.class, view -> view.finishWithSuccess());
    }

    @Override
    public void showCodeError(String codeError) {
        send("showCodeError", OneExecutionStateStrategy.class, view -> view.showCodeError(codeError));
    }

    @Override
    public void showPhone(String phone) {
        // AddToEndSingleStrategy keeps only the latest command with this tag: showPhone("A") then
        // showPhone("B") leaves just B to replay on a recreated view.
        send("showPhone", AddToEndSingleStrategy.class, view -> view.showPhone(phone));
    }

    @Override
    public void showCredentials(String sudoCredentials, String message) {
        send("showCredentials", OneExecutionStateStrategy.class, view -> view.showCredentials(sudoCredentials, message));
    }

    @Override
    public void showProgressDialog() {
        send("showProgressDialog", OneExecutionStateStrategy.class, view -> view.showProgressDialog());
    }

    @Override
    public void hideProgressDialog() {
        send("hideProgressDialog", OneExecutionStateStrategy.class, view -> view.hideProgressDialog());
    }

    @Override
    public void showMessage(String message) {
        send("showMessage", OneExecutionStateStrategy.class, view -> view.showMessage(message));
    }

    @Override
    public void showInitialState() {
        send("showInitialState", AddToEndSingleStrategy.class, view -> view.showInitialState());
    }
}
