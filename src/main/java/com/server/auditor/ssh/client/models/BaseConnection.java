package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

/** What the terminals list shows of a connection. */
public interface BaseConnection {
    long getId();

    Long getHostId();

    ConnectionType getType();
}
