/*
 * Wraps one Host as a list row; getType reports HostListItemType's hostType, 1.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Host;

/** A host row. */
public class HostItem implements HostListItem {
    private final Host host;

    public HostItem(Host host) {
        this.host = host;
    }

    public Host getHost() {
        return host;
    }

    @Override
    public int getType() {
        return HostListItemType.Companion.getHostType();
    }
}
