package com.valmenex.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sessions.SessionCreatedListener;
import com.server.auditor.ssh.client.terminal.config.TerminalParameters;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;

import java.nio.charset.StandardCharsets;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.session.TerminalSession;
import termcore.lib.terminal.session.common.listeners.state.OnSessionStateChangedListener;

/** Runs sessions that execute one command, filed among the exec sessions under their id. */
public class ExecSessionHelper {
    public void createExecSession(Connection connection, TransportFactory<TerminalTransport> factory, int id,
                                  SessionCreatedListener listener, TerminalParameters parameters) {
        TerminalSession session = new TerminalSession(factory.create(), StandardCharsets.UTF_8,
                parameters.getRows(), parameters.getColumns());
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

            public void onDisconnect() {
                SessionManager.getInstance().mSessionStorageService.execSessions.delete(id);
                listener.onSessionDisconnected(session);
            }

            public void onFailed(Exception e) {
                SessionManager.getInstance().mSessionStorageService.execSessions.delete(id);
                listener.onSessionConnectFailed(0);
            }
        });
        session.connect();
    }
}
