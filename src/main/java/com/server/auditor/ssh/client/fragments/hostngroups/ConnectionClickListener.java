package com.server.auditor.ssh.client.fragments.hostngroups;

/** A list row that shows whether it is selected. */
public interface ConnectionClickListener {
    void onSelectionChanged(boolean selected, boolean selectionMode);
}
