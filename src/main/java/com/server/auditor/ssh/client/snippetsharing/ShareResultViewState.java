/*
 * Forwards each ShareResultView call to every attached view and records it as a command, so views
 * that attach later catch up. The title, check image and setup commands keep one queued copy each
 * and are replayed in the order of their latest calls; the done navigation is held only until it
 * reaches a view once. Each method queues before checking for views, so no call is lost while no
 * view is attached.
 */
package com.server.auditor.ssh.client.snippetsharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ShareResultViewState extends MvpViewState<ShareResultView> implements ShareResultView {
    @Override
    public void updateTitleSuccess() {
        UpdateTitleSuccessCommand command = new UpdateTitleSuccessCommand();
        viewCommands.beforeApply(command);

        // Returning here skips afterApply; the command stays queued and reaches the next view to
        // attach.
        if (hasNotView()) return;

        for (ShareResultView view : views) {
            view.updateTitleSuccess();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showCheckImage() {
        ShowCheckImageCommand command = new ShowCheckImageCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ShareResultView view : views) {
            view.showCheckImage();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ShareResultView view : views) {
            view.initViews();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateDone() {
        // A done request made while no view is attached waits and fires on the first view to
        // attach; afterwards it is removed so it does not fire again.
        NavigateDoneCommand command = new NavigateDoneCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ShareResultView view : views) {
            view.navigateDone();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Carries no data; repeated calls leave a single queued copy, moved to the end of the queue.
     */
    public class UpdateTitleSuccessCommand extends ViewCommand<ShareResultView> {
        UpdateTitleSuccessCommand() {
            super("updateTitleSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ShareResultView view) {
            view.updateTitleSuccess();
        }
    }

    public class ShowCheckImageCommand extends ViewCommand<ShareResultView> {
        ShowCheckImageCommand() {
            super("showCheckImage", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ShareResultView view) {
            view.showCheckImage();
        }
    }

    public class InitViewsCommand extends ViewCommand<ShareResultView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ShareResultView view) {
            view.initViews();
        }
    }

    public class NavigateDoneCommand extends ViewCommand<ShareResultView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ShareResultView view) {
            view.navigateDone();
        }
    }
}
