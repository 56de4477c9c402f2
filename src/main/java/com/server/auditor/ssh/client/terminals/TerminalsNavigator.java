/*
 * Turns requests from the terminals list into session work on the SessionManager singleton and
 * into fragment changes in the activity's content frame. startSession is the single path by which
 * a session opens: it asks the manager for a new session id, handing over this navigator as the
 * session listener, and then shows a TerminalScreenFragment for that id through openConnection.
 * duplicateConnection, connect and quick connect all end in startSession. Failures and the
 * add-to-hosts confirmation reach the user as toast events posted on the app event bus.
 */
package com.server.auditor.ssh.client.terminals;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragmentListener;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.ui.quickconnect.QuickConnectCliHelper;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import termcore.lib.terminal.session.common.model.AbstractSession;

/** Carries out what the terminals list asks: open, close, duplicate, reconnect, save, quick connect. */
public class TerminalsNavigator implements TerminalsCallback, ContainerFragmentListener, SessionCreatedListener {
    /**
     * Passed, together with the content frame view, to TerminalScreenFragment.parameters each time
     * a session opens.
     */
    private static final int ROWS = 24;
    private static final int COLUMNS = 80;

    /**
     * Supplies strings, the content frame view and the fragment manager; every screen change made
     * here replaces R.id.content_frame in this activity.
     */
    private final FragmentActivity activity;

    public TerminalsNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts a ShowToastEvent on the event bus rather than showing a Toast itself, so whichever
     * subscriber handles that event shows the text.
     */
    private void toast(int messageRes) {
        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.ShowToastEvent(activity.getString(messageRes)));
    }

    /** Opens a session for the connection, of the size that its screen shows, and shows it. */
    public int startSession(Connection connection) {
        // The manager hands back an int id, which is later passed to TerminalScreenFragment and
        // used for disconnecting.
        int id = SessionManager.getInstance().openTerminalSession(connection,
                TerminalScreenFragment.parameters(activity.findViewById(R.id.content_frame), ROWS, COLUMNS), this);
        // The terminal screen is shown as soon as the open call returns; it does not wait for
        // onSessionConnected, which does nothing here.
        openConnection(connection, id);
        return id;
    }

    @Override
    public void openConnection(BaseConnection connection, long sessionId) {
        // The long id is narrowed to int to match the int ids SessionManager hands out; the back
        // stack entry lets Back return to the previous content.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, TerminalScreenFragment.newInstance((int) sessionId))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void deleteConnections(long[] sessionIds, boolean closeSessions) {
        // When closeSessions is false nothing happens at all, and an empty array closes nothing
        // either.
        if (!closeSessions) return;
        for (long id : sessionIds) {
            SessionManager.getInstance().disconnectTerminalSession((int) id);
        }
    }

    @Override
    public void addToHosts(BaseConnection connection) {
        // The cast throws ClassCastException for a connection that is not an ActiveConnection; the
        // id returned by postItem becomes its host id, linking the live session to the stored
        // host.
        ActiveConnection active = (ActiveConnection) connection;
        active.setHostId(App.getInstance().getHostApiAdapter().postItem(active));
        toast(R.string.terminals_added_to_hosts);
    }

    @Override
    public void duplicateConnection(BaseConnection connection) {
        // Opens a second session for the same connection and leaves the first one open.
        startSession((Connection) connection);
    }

    /**
     * Connects again: the old session closes and a new one opens for the same connection, or for
     * an SSH host added to the hosts as it is stored.
     */
    @Override
    public void connect(BaseConnection connection) {
        // The old session is closed first, by the connection id narrowed to int, before the
        // replacement opens.
        SessionManager.getInstance().disconnectTerminalSession((int) connection.getId());
        Long hostId = connection.getHostId();
        // The stored host is looked up only for SSH connections that carry a host id: type ssh
        // with host id 5 reconnects with getSshConnection(5), while a Telnet connection or a null
        // id reuses the connection object itself, as does a null lookup result.
        Connection host = hostId == null || connection.getType() != ConnectionType.ssh ? null
                : App.getInstance().getHostDBAdapter().getSshConnection(hostId);
        startSession(host != null ? host : (Connection) connection);
    }

    @Override
    public void onQuickConnect(View cliLayout) {
        EditText commandLine = new EditText(activity);
        commandLine.setHint(R.string.quick_connect_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.quick_connect_title)
                .setView(commandLine)
                .setPositiveButton(R.string.quick_connect_connect, (dialog, which) -> {
                    // parse returns null for a line with no host or with a bad port, and the
                    // dialog then closes with no session and no message.
                    Connection connection = QuickConnectCliHelper.parse(commandLine.getText().toString());
                    if (connection != null) startSession(connection);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void openSerialConnection() {
        // Shows the serial parameters form in the content frame, on the back stack like a terminal
        // screen.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SerialConnectParametersFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Connecting and disconnecting need no action here; only a failed connect is reported.
     */
    @Override
    public void onSessionConnected(AbstractSession<?> session) {
    }

    @Override
    public void onSessionDisconnected(AbstractSession<?> session) {
    }

    @Override
    public void onSessionConnectFailed(int messageId) {
        // The toast carries the fixed terminals_connect_failed text whatever messageId arrives.
        toast(R.string.terminals_connect_failed);
    }
}
