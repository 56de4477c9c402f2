/*
 * Starts a one-command session over a transport built by the given factory, files it in the
 * storage's exec sessions under the caller's id, and passes its connect, disconnect and failure on
 * to the caller's listener. When the factory is a StartMoshExecCommand, it first gets SSH options
 * whose result listener is an ExecResultListener. An answered prompt then calls createExecSession
 * again with the same factory, id, listener and parameters on an updated connection. A session
 * that ends or fails is deleted from the exec sessions before the listener hears of it.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.valmenex.termius.libtermius.wrappers.arch.StartMoshExecCommand;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.nio.charset.StandardCharsets;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.session.TerminalSession;
import termcore.lib.terminal.session.common.listeners.state.OnSessionStateChangedListener;

/** Runs sessions that execute one command, filed among the exec sessions under their id. */
public class ExecSessionHelper extends SessionHelper<ExecSession> {
    /**
     * The caller chooses the id. A restart from ExecResultListener calls this again with the same
     * id, so the new session is filed under the id the old one had.
     */
    public void createExecSession(Connection connection, TransportFactory<TerminalTransport> factory, int id,
                                  SessionCreatedListener listener, TerminalParameters parameters) {
        // The options are set before factory.create() runs below, so they are in place when the
        // transport is built; they carry the connection, the prompt controller and the session id.
        if (factory instanceof StartMoshExecCommand) {
            ((StartMoshExecCommand) factory).options = new SshOptions(connection,
                    new ExecResultListener(connection, factory, id, listener, parameters),
                    SessionManager.getInstance().mSessionStorageService.mInfoActivityController, id, false);
        }
        // The terminal's size comes from the parameters' rows and columns, and the session uses
        // UTF-8 as its charset.
        TerminalSession session = new TerminalSession(factory.create(), StandardCharsets.UTF_8,
                parameters.getRows(), parameters.getColumns());
        // Filed before connect() is called at the end, so the listener's delete on disconnect or
        // failure always finds the entry it removes.
        SessionManager.getInstance().mSessionStorageService.execSessions.put(id, new ExecSession(session));
        session.setOnSessionStateChangedListener(new OnSessionStateChangedListener() {
            public void onConnect() {
                listener.onSessionConnected(session);
            }

            public void onPause() {
            }

            public void onResume() {
            }

            public void onMetadataUpdate() {
            }

            // Deleted first, so the caller told of the end no longer finds the session among the
            // exec sessions.
            public void onDisconnect() {
                SessionManager.getInstance().mSessionStorageService.execSessions.delete(id);
                listener.onSessionDisconnected(session);
            }

            // The exception is not passed on; the caller gets the code 0 in its place, as onCancel
            // gives.
            public void onFailed(Exception e) {
                SessionManager.getInstance().mSessionStorageService.execSessions.delete(id);
                listener.onSessionConnectFailed(0);
            }
        });
        // Called only after the state listener is set, so the session's connect, disconnect or
        // failure reaches the caller.
        session.connect();
    }

    /**
     * An exec session asks its user only for a password or passphrase, and starts again with it;
     * a cancelled prompt fails it and closes it.
     */
    private class ExecResultListener implements SshOptions.LibTermiusResultListener {
        private final Connection connection;
        private final TransportFactory<TerminalTransport> factory;
        private final int id;
        private final SessionCreatedListener listener;
        private final TerminalParameters parameters;

        ExecResultListener(Connection connection, TransportFactory<TerminalTransport> factory, int id,
                           SessionCreatedListener listener, TerminalParameters parameters) {
            this.connection = connection;
            this.factory = factory;
            this.id = id;
            this.listener = listener;
            this.parameters = parameters;
        }

        /**
         * The caller hears of the failure first, then the session manager disconnects the terminal
         * session filed under this id.
         */
        public void onCancel() {
            listener.onSessionConnectFailed(0);
            SessionManager.getInstance().disconnectTerminalSession(id);
        }

        /**
         * The passphrase goes on the SSH key of a new ActiveConnection built from the connection.
         * With no key there is nothing to unlock, so the prompt counts as cancelled.
         */
        public void onSetPassphrase(String passphrase) {
            ActiveConnection activeConnection = new ActiveConnection(connection);
            SshKeyDBModel sshKey = activeConnection.getSafeSshProperties().getSshKey();
            if (sshKey == null) {
                onCancel();
                return;
            }
            sshKey.setPassphrase(passphrase);
            restart(activeConnection);
        }

        /**
         * getClonedConnection puts the identity on a clone of the connection, on its telnet or its
         * SSH properties by the clone's type.
         */
        public void onSetIdentity(Identity identity) {
            restart(new ActiveConnection(getClonedConnection(identity, connection)));
        }

        /**
         * Updates the active connection filed under the id, then starts the exec session over with
         * the same factory, listener and parameters.
         */
        private void restart(ActiveConnection activeConnection) {
            SessionManager.getInstance().mSessionStorageService.updateActiveConnection(id, activeConnection);
            createExecSession(activeConnection, factory, id, listener, parameters);
        }

        /**
         * These three callbacks do nothing for an exec session.
         */
        public void onConnectionTypeSelected(ConnectionType connectionType, boolean shouldSave) {
        }

        public void onChainConnected(Integer connectionOpenedDBId, int localPort) {
        }

        public void onRetry(Integer connId) {
        }
    }
}
