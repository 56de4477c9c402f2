/*
 * Immutable event that names a removed session by its type and id; it carries no session object.
 */
package com.server.auditor.ssh.client.sessions.events;

import termcore.lib.terminal.session.common.types.SessionType;

public class SessionRemovedEvent {
    public final SessionType type;
    public final int sessionId;

    public SessionRemovedEvent(SessionType type, int sessionId) {
        this.type = type;
        this.sessionId = sessionId;
    }
}
