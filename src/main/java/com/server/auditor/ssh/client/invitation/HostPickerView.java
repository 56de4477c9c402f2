/*
 * Declares the host picker screen contract for Moxy. Commands marked AddToEndSingle keep only
 * their latest call and are replayed to a reattached view. OneExecution commands (showing a host,
 * closing, showing empty) reach a view only once.
 */
package com.server.auditor.ssh.client.invitation;

import com.server.auditor.ssh.client.models.Host;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface HostPickerView extends MvpView {

    @AddToEndSingle
    void setPage(int page);

    @OneExecution
    void showHost(Host host);

    @OneExecution
    void closeDialog();

    @AddToEndSingle
    void clearSelection();

    @AddToEndSingle
    void setSortOrder(int sortOrder);

    @OneExecution
    void showEmpty();

    @AddToEndSingle
    void showIndex(int index);

    @AddToEndSingle
    void showCount(int count);

    @AddToEndSingle
    void showPosition(int position);

    @AddToEndSingle
    void setEditable(boolean isEditable);

}
