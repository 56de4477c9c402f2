/*
 * Forwards each SnippetSharingView call to every attached view and records it in the view-state
 * queue for views that attach later. The snippet list command is replayed, newest call only; back
 * navigation and opening the sharing process each run once and are then dropped.
 */
package com.server.auditor.ssh.client.snippetsharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SnippetSharingViewState extends MvpViewState<SnippetSharingView> implements SnippetSharingView {
    @Override
    public void navigateBack() {
        // Back navigation is one-shot, so it is not repeated for a view that attaches after it has
        // run.
        NavigateBackCommand command = new NavigateBackCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SnippetSharingView view : views) {
            view.navigateBack();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSnippets(List<? extends SnippetItem> snippets) {
        // The queued command is InitViewsCommand, tagged initViews, yet it replays showSnippets
        // with the same list.
        InitViewsCommand command = new InitViewsCommand(snippets);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SnippetSharingView view : views) {
            view.showSnippets(snippets);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateSnippetSharingProcessScreen(long[] snippetIds) {
        // With no view attached the ids wait in the queue and are delivered once to the first view
        // to attach.
        NavigateSnippetSharingProcessScreenCommand command = new NavigateSnippetSharingProcessScreenCommand(snippetIds);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SnippetSharingView view : views) {
            view.navigateSnippetSharingProcessScreen(snippetIds);
        }
        viewCommands.afterApply(command);
    }

    public class NavigateBackCommand extends ViewCommand<SnippetSharingView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SnippetSharingView view) {
            view.navigateBack();
        }
    }

    public class InitViewsCommand extends ViewCommand<SnippetSharingView> {
        /**
         * Holds the caller's list reference, so replay shows its contents as they are at replay
         * time.
         */
        public final List<? extends SnippetItem> snippets;

        InitViewsCommand(List<? extends SnippetItem> snippets) {
            super("initViews", AddToEndSingleStrategy.class);
            this.snippets = snippets;
        }

        @Override
        public void apply(SnippetSharingView view) {
            view.showSnippets(snippets);
        }
    }

    public class NavigateSnippetSharingProcessScreenCommand extends ViewCommand<SnippetSharingView> {
        /**
         * Keeps the caller's array rather than a copy, so writes to it before delivery change
         * which ids a late-attaching view receives.
         */
        public final long[] snippetIds;

        NavigateSnippetSharingProcessScreenCommand(long[] snippetIds) {
            super("navigateSnippetSharingProcessScreen", OneExecutionStateStrategy.class);
            this.snippetIds = snippetIds;
        }

        @Override
        public void apply(SnippetSharingView view) {
            view.navigateSnippetSharingProcessScreen(snippetIds);
        }
    }
}
