/*
 * Store of the app's open sessions. Terminal entries and exec sessions are each kept in a
 * SparseArray keyed by session id. The store also holds the notification helper, the info
 * controller and the SSH agent storage that session code shares through it. The maps are public,
 * so callers add and remove entries directly.
 */
package com.server.auditor.ssh.client.sessions.storage;

import android.util.SparseArray;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.sessions.storage.notifications.NotificationType;
import com.server.auditor.ssh.client.sessions.storage.notifications.SessionNotificationHelper;
import com.valmenex.termius.libtermius.SshAgentStorage;
import com.valmenex.termius.libtermius.wrappers.ExecSession;
import com.valmenex.termius.libtermius.wrappers.InfoActivityController;

/** Holds the open sessions of the app, keyed by session id. */
public class SessionStorageService {
    public final SparseArray<SessionEntry> mTerminalSessions = new SparseArray<>();
    public final SparseArray<ExecSession> execSessions = new SparseArray<>();
    public final SessionNotificationHelper mNotificationHelper;
    public final InfoActivityController mInfoActivityController;
    public final SshAgentStorage sshAgentStorage = new SshAgentStorage();

    public SessionStorageService(SessionNotificationHelper notificationHelper,
                                 InfoActivityController infoActivityController) {
        mNotificationHelper = notificationHelper;
        mInfoActivityController = infoActivityController;
    }

    public void updateActiveConnection(int id, ActiveConnection connection) {
        // Stamps the key onto the connection, so the connection's id matches the key it is stored
        // under.
        connection.setId(id);
        SessionEntry entry = mTerminalSessions.get(id);
        // The first call for an id creates an entry with no terminal session yet; later calls only
        // replace its connection.
        if (entry == null) {
            mTerminalSessions.put(id, new SessionEntry(connection));
        } else {
            entry.setActiveConnection(connection);
        }
    }

    public void updateNotification(NotificationType type) {
        // All notifications are cleared only for a closed connection when no terminal entries are
        // left; an opened event changes nothing here.
        if (type == NotificationType.NOTIFICATION_CONNECTION_CLOSED && mTerminalSessions.size() == 0) {
            mNotificationHelper.removeAll();
        }
    }
}
