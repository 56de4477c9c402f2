/*
 * Records every call made on the serial parameters view so that Moxy can replay it. Each method
 * wraps its call in a Command with its own tag and strategy and passes it to run. run queues the
 * command, applies it to the attached views and then lets the strategy settle the queue.
 */
package com.server.auditor.ssh.client.invitation;

import com.server.auditor.ssh.client.models.Host;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/**
 * Moxy view state for the serial parameters screen (HostPickerView): each call is queued under its
 * method's strategy, handed to the attached views and replayed to a view that attaches later.
 */
public class SerialConnectParametersViewState extends MvpViewState<HostPickerView> implements HostPickerView {
    /**
     * apply is what Moxy calls when it replays the queue to a newly attached view; it runs the
     * same call that run makes on live views.
     */
    private static class Command extends ViewCommand<HostPickerView> {
        private final Consumer<HostPickerView> call;

        Command(String tag, Class<? extends StateStrategy> strategy, Consumer<HostPickerView> call) {
            super(tag, strategy);
            this.call = call;
        }

        @Override
        public void apply(HostPickerView view) {
            call.accept(view);
        }
    }

    private void run(String tag, Class<? extends StateStrategy> strategy, Consumer<HostPickerView> call) {
        Command command = new Command(tag, strategy, call);
        // Queued first, according to its strategy: AddToEndSingleStrategy drops earlier commands
        // with the same tag, so setPage(1) followed by setPage(2) leaves only setPage(2) for a
        // later view.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (HostPickerView view : views) call.accept(view);
        // For OneExecutionStateStrategy this removes the command once it is applied, so showHost
        // reaches the current views but is not replayed. With no view attached, the early return
        // above keeps the command queued for the first view that attaches.
        viewCommands.afterApply(command);
    }

    @Override
    public void setPage(int page) {
        run("setPage", AddToEndSingleStrategy.class, view -> view.setPage(page));
    }

    @Override
    public void showHost(Host host) {
        run("showHost", OneExecutionStateStrategy.class, view -> view.showHost(host));
    }

    @Override
    public void closeDialog() {
        run("closeDialog", OneExecutionStateStrategy.class, HostPickerView::closeDialog);
    }

    @Override
    public void clearSelection() {
        run("clearSelection", AddToEndSingleStrategy.class, HostPickerView::clearSelection);
    }

    @Override
    public void setSortOrder(int sortOrder) {
        run("setSortOrder", AddToEndSingleStrategy.class, view -> view.setSortOrder(sortOrder));
    }

    @Override
    public void showEmpty() {
        run("showEmpty", OneExecutionStateStrategy.class, HostPickerView::showEmpty);
    }

    @Override
    public void showIndex(int index) {
        run("showIndex", AddToEndSingleStrategy.class, view -> view.showIndex(index));
    }

    @Override
    public void showCount(int count) {
        run("showCount", AddToEndSingleStrategy.class, view -> view.showCount(count));
    }

    @Override
    public void showPosition(int position) {
        run("showPosition", AddToEndSingleStrategy.class, view -> view.showPosition(position));
    }

    @Override
    public void setEditable(boolean isEditable) {
        run("setEditable", AddToEndSingleStrategy.class, view -> view.setEditable(isEditable));
    }
}
