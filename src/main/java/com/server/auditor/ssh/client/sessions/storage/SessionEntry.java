/*
 * Pairs a terminal session with the connection it belongs to.
 */
package com.server.auditor.ssh.client.sessions.storage;

import com.server.auditor.ssh.client.models.ActiveConnection;

import termcore.lib.terminal.session.TerminalSession;

/** One open terminal session and the connection it was opened for. */
public class SessionEntry {
    private ActiveConnection activeConnection;
    private TerminalSession session;

    public SessionEntry(ActiveConnection activeConnection) {
        this.activeConnection = activeConnection;
    }

    public ActiveConnection getActiveConnection() {
        return activeConnection;
    }

    /**
     * Package-private, so only code in this storage package, such as SessionStorageService, can
     * swap the connection.
     */
    void setActiveConnection(ActiveConnection activeConnection) {
        this.activeConnection = activeConnection;
    }

    /**
     * Null until setSession is called, because the constructor takes only the connection.
     */
    public TerminalSession getSession() {
        return session;
    }

    public void setSession(TerminalSession session) {
        this.session = session;
    }
}
