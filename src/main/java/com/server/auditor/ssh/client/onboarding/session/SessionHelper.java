/*
 * Lets onboarding code close every open terminal session with one call. It holds no state beyond
 * the session manager.
 */
package com.server.auditor.ssh.client.onboarding.session;

import com.valmenex.termius.libtermius.wrappers.SessionManager;

public final class SessionHelper {

    private final SessionManager sessionManager;

    public SessionHelper(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public final void disconnectAll() {
        sessionManager.disconnectAllTerminalSessions();
    }
}
