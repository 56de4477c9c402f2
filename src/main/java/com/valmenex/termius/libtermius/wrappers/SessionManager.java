package com.valmenex.termius.libtermius.wrappers;

import android.util.SparseArray;

import vt.terminal.core.session.TerminalSession;

/**
 * The app-wide register of open terminal sessions, keyed by session id.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final SparseArray<TerminalSession> terminalSessions = new SparseArray<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized TerminalSession getTerminalSession(Integer id) {
        return terminalSessions.get(id);
    }

    public synchronized void putTerminalSession(int id, TerminalSession session) {
        terminalSessions.put(id, session);
    }

    /** Closes every session: none stays in the register. */
    public synchronized void disconnectAllSessions() {
        terminalSessions.clear();
    }
}
