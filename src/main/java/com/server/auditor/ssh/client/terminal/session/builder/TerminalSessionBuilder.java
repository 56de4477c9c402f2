/*
 * Builds a terminal session for a session id. Calling create asks the transport factory for a
 * fresh transport and wraps it in a session with the chosen charset and the constructor's rows and
 * columns. It then hands that session to the storage entry filed under the id, if there is one.
 * Any setter call must come before create, because create reads the charset only at that point.
 */
package com.server.auditor.ssh.client.terminal.session.builder;

import com.server.auditor.ssh.client.sessions.storage.SessionEntry;
import com.server.auditor.ssh.client.sessions.storage.SessionStorageService;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;

import java.nio.charset.Charset;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.EmulationType;
import termcore.lib.terminal.session.TerminalSession;

/** Builds a terminal session over the factory's transport and files it under its id. */
public class TerminalSessionBuilder {
    private final int id;
    private final SessionStorageService storage;
    private final int rows;
    private final int columns;
    private final TransportFactory<? extends TerminalTransport> factory;
    /**
     * Name passed to Charset.forName in create; an unknown or malformed name makes create throw.
     */
    private String charset = "UTF-8";

    public TerminalSessionBuilder(int id, SessionStorageService storage, int rows, int columns,
                                  int pixelHeight, int pixelWidth, String colorScheme,
                                  TransportFactory<? extends TerminalTransport> factory) {
        this.id = id;
        this.storage = storage;
        this.rows = rows;
        this.columns = columns;
        this.factory = factory;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setEmulationType(EmulationType emulationType) {
    }

    public void setTerminalOptions(Object terminalOptions) {
    }

    public void setInteractive(boolean interactive) {
    }

    public TerminalSession create() {
        // Each call makes a new transport through the factory, so two create calls never share a
        // connection.
        TerminalSession session = new TerminalSession(factory.create(), Charset.forName(charset), rows, columns);
        // A null storage or a missing entry leaves the session unfiled, but create still returns
        // it.
        SessionEntry entry = storage == null ? null : storage.mTerminalSessions.get(id);
        if (entry != null) entry.setSession(session);
        return session;
    }
}
