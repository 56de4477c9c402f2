package com.valmenex.termius.libtermius.wrappers;

import termcore.lib.terminal.session.TerminalSession;

/** A session that runs one remote command rather than a shell. */
public class ExecSession {
    private final TerminalSession session;

    public ExecSession(TerminalSession session) {
        this.session = session;
    }

    public void disconnect() {
        session.disconnect();
    }
}
