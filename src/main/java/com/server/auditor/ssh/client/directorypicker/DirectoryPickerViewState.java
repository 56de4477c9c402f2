/*
 * Relays each DirectoryPickerView call to every attached view and records it as a command in the
 * view-state queue, so a view that attaches later is brought up to date. Every method follows the
 * same order: queue the command through its strategy, return early when no view is attached,
 * otherwise call each attached view and then let the strategy react after applying. The item list
 * and setup commands keep their latest copy for replay. The result and tree-picker commands are
 * dropped once applied, or wait in the queue until a view attaches.
 */
package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class DirectoryPickerViewState extends MvpViewState<DirectoryPickerView> implements DirectoryPickerView {

    @Override
    public void updateLastDirectoryItems(List<String> directoryItems) {
        UpdateLastDirectoryItemsCommand updateLastDirectoryItemsCommand =
                new UpdateLastDirectoryItemsCommand(directoryItems);
        // Queueing comes before the view check so the item list is kept even with no view
        // attached; a newer list replaces the queued one rather than piling up.
        viewCommands.beforeApply(updateLastDirectoryItemsCommand);

        if (hasNotView()) return;

        for (DirectoryPickerView directoryPickerView : views) {
            directoryPickerView.updateLastDirectoryItems(directoryItems);
        }

        viewCommands.afterApply(updateLastDirectoryItemsCommand);
    }

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) return;

        for (DirectoryPickerView directoryPickerView : views) {
            directoryPickerView.initViews();
        }

        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void sendResultViaListener(Host host) {
        SendResultCommand sendResultCommand = new SendResultCommand(host);
        viewCommands.beforeApply(sendResultCommand);

        // With no view attached, afterApply is skipped, so the one-shot result command stays
        // queued and is delivered once a view attaches.
        if (hasNotView()) return;

        for (DirectoryPickerView directoryPickerView : views) {
            directoryPickerView.sendResultViaListener(host);
        }

        // For this one-shot command, afterApply takes it out of the queue, so views attached later
        // never receive the same host again.
        viewCommands.afterApply(sendResultCommand);
    }

    @Override
    public void openDocumentTreePicker() {
        OpenDocumentTreePickerCommand openDocumentTreePickerCommand =
                new OpenDocumentTreePickerCommand();
        viewCommands.beforeApply(openDocumentTreePickerCommand);

        if (hasNotView()) return;

        for (DirectoryPickerView directoryPickerView : views) {
            directoryPickerView.openDocumentTreePicker();
        }

        viewCommands.afterApply(openDocumentTreePickerCommand);
    }

    /**
     * Holds the list reference as given, without copying, so a view restored later is shown
     * whatever that list holds at replay time.
     */
    public class UpdateLastDirectoryItemsCommand extends ViewCommand<DirectoryPickerView> {
        public final List<String> directoryItems;

        UpdateLastDirectoryItemsCommand(List<String> directoryItems) {
            super("updateLastDirectoryItems", AddToEndSingleStrategy.class);
            this.directoryItems = directoryItems;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.updateLastDirectoryItems(directoryItems);
        }
    }

    public class InitViewsCommand extends ViewCommand<DirectoryPickerView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.initViews();
        }
    }

    public class SendResultCommand extends ViewCommand<DirectoryPickerView> {
        public final Host host;

        SendResultCommand(Host host) {
            super("sendResultViaListener", OneExecutionStateStrategy.class);
            this.host = host;
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.sendResultViaListener(host);
        }
    }

    public class OpenDocumentTreePickerCommand extends ViewCommand<DirectoryPickerView> {
        OpenDocumentTreePickerCommand() {
            super("openDocumentTreePicker", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DirectoryPickerView mvpView) {
            mvpView.openDocumentTreePicker();
        }
    }
}
