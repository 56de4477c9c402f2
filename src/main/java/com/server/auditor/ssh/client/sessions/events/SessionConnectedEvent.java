/*
 * Immutable event for a newly connected session. It carries the session type, the connection it
 * was opened for, the terminal session and the session id. All fields are public and final and are
 * set once by the constructor.
 */
package com.server.auditor.ssh.client.sessions.events;

import com.server.auditor.ssh.client.models.ActiveConnection;

import termcore.lib.terminal.session.TerminalSession;
import termcore.lib.terminal.session.common.types.SessionType;

public class SessionConnectedEvent {
    public final SessionType type;
    public final ActiveConnection connection;
    public final TerminalSession session;
    public final int sessionId;

    public SessionConnectedEvent(SessionType type, ActiveConnection connection, TerminalSession session, int sessionId) {
        this.type = type;
        this.connection = connection;
        this.session = session;
        this.sessionId = sessionId;
    }
}
