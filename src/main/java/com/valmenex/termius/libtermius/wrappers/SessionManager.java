package com.valmenex.termius.libtermius.wrappers;

import android.content.Context;
import android.util.SparseArray;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.sessions.storage.SessionEntry;
import com.server.auditor.ssh.client.sessions.storage.SessionStorageService;
import com.server.auditor.ssh.client.sessions.storage.notifications.SessionNotificationHelper;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.List;

import vt.terminal.core.session.TerminalSession;

/**
 * The app-wide register of open terminal sessions, keyed by session id: it opens sessions
 * through TerminalSessionHelper and keeps them in the session storage.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /** Posted when the session storage is ready (again). */
    public static class OnSessionStorageServiceConnectedEvent {
    }

    public SessionStorageService mSessionStorageService;
    public final ExecSessionHelper execSessionHelper = new ExecSessionHelper();
    private final TerminalSessionHelper terminalSessionHelper = new TerminalSessionHelper();
    private Context context;
    private int lastSessionId;
    private final SparseArray<HostChain> hostChains = new SparseArray<>();

    private SessionManager() {
        terminalSessionHelper.setSessionsRaceLogger(new StringBuilder());
    }

    /** The storage lives as long as the application; a new application gets a new one. */
    public static synchronized SessionManager getInstance() {
        Context context = TermiusApplication.getTermiusAppContext();
        if (INSTANCE.context != context) {
            INSTANCE.context = context;
            INSTANCE.mSessionStorageService = new SessionStorageService(
                    new SessionNotificationHelper(context), new InfoActivityController(context));
            EventBusProvider.getBus().post(new OnSessionStorageServiceConnectedEvent());
        }
        return INSTANCE;
    }

    public String getSessionStorageServiceString() {
        return String.valueOf(mSessionStorageService);
    }

    /** Opens a terminal session for the connection and returns its id. */
    public int openTerminalSession(Connection connection, TerminalParameters parameters,
                                   SessionCreatedListener listener) {
        int id = allocateNextTerminalSessionId(null, connection);
        terminalSessionHelper.createTerminalSession(mSessionStorageService.mTerminalSessions.get(id)
                .getActiveConnection(), parameters, id, listener, false);
        return id;
    }

    /** Files the connection under a new session id (or the given one) and returns the id. */
    public synchronized int allocateNextTerminalSessionId(Integer id, Connection connection) {
        int sessionId = id != null ? id : ++lastSessionId;
        mSessionStorageService.updateActiveConnection(sessionId, new ActiveConnection(connection));
        terminalSessionHelper.notifyConnectionsChanged();
        return sessionId;
    }

    public TerminalSession getTerminalSession(Integer id) {
        SessionEntry entry = mSessionStorageService.mTerminalSessions.get(id);
        return entry == null ? null : entry.getSession();
    }

    public ActiveConnection getActiveConnection(int id) {
        SessionEntry entry = mSessionStorageService.mTerminalSessions.get(id);
        return entry == null ? null : entry.getActiveConnection();
    }

    public List<ActiveConnection> getActiveTerminalConnection() {
        return terminalSessionHelper.getActiveTerminalConnection();
    }

    public List<Integer> getTerminalSessionIds() {
        return terminalSessionHelper.getTerminalSessionIds();
    }

    public void disconnectTerminalSession(int id) {
        terminalSessionHelper.disconnectTerminalSession(id);
    }

    public void disconnectAllTerminalSessions() {
        terminalSessionHelper.disconnectAllTerminalSessions();
    }

    /** Files a host chain under a new session id and returns the id. */
    public synchronized int addHostChain(HostChain chain) {
        int id = ++lastSessionId;
        hostChains.put(id, chain);
        return id;
    }

    /** Closes the host chain (or else the session) with this id. */
    public void closeHostChainSession(int id) {
        HostChain chain;
        synchronized (this) {
            chain = hostChains.get(id);
            hostChains.remove(id);
        }
        if (chain != null) {
            chain.close();
        } else {
            terminalSessionHelper.disconnectTerminalSession(id);
        }
    }
}
