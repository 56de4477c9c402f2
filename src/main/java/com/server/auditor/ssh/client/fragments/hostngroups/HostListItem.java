package com.server.auditor.ssh.client.fragments.hostngroups;

/** A row of a host list: a group or a host. */
public interface HostListItem {
    int getType();
}
