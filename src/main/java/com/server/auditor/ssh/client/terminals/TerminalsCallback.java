package com.server.auditor.ssh.client.terminals;

import com.server.auditor.ssh.client.models.BaseConnection;

/** What the terminals list asks its host to do with a session. */
public interface TerminalsCallback {
    void openConnection(BaseConnection connection, long sessionId);

    void deleteConnections(long[] sessionIds, boolean closeSessions);

    void addToHosts(BaseConnection connection);

    void duplicateConnection(BaseConnection connection);

    void connect(BaseConnection connection);
}
