/*
 * Declares what a directory picker screen can be told to do: list updates and setup are kept for
 * replay, while returning the host and opening the tree picker run once.
 */
package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface DirectoryPickerView extends MvpView {
    @AddToEndSingle
    void updateLastDirectoryItems(List<String> directoryItems);

    @AddToEndSingle
    void initViews();

    @OneExecution
    void sendResultViaListener(Host dir);

    @OneExecution
    void openDocumentTreePicker();
}
