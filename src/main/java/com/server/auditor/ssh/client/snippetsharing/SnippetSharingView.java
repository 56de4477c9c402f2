/*
 * Declares the snippet sharing screen's commands: the snippet list is kept for replay, while going
 * back and opening the sharing process with chosen ids run once.
 */
package com.server.auditor.ssh.client.snippetsharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SnippetSharingView extends MvpView {
    @OneExecution
    void navigateBack();

    @AddToEndSingle
    void showSnippets(List<? extends SnippetItem> snippets);

    @OneExecution
    void navigateSnippetSharingProcessScreen(long[] snippetIds);
}
