/*
 * Gives terminal transports that never connect. Calling connect reports onFailed at once with an
 * IOException naming the host and port. Disconnect and write do nothing, and isConnected is always
 * false.
 */
package com.server.auditor.ssh.client.terminal.session.transports.mosh;

import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;

import java.io.IOException;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/**
 * Stand-in for the Mosh transport: Mosh needs a UDP client that no served package provides, so
 * the session fails with a message saying so.
 */
public class MoshSessionTransport implements TransportFactory<TerminalTransport> {
    private final String host;
    private final String port;

    public MoshSessionTransport(String host, String port, String key) {
        this.host = host;
        this.port = port;
    }

    @Override
    public TerminalTransport create() {
        return new TerminalTransport() {
            public TransportType getTransportType() {
                return TransportType.MOSH;
            }

            public void connect() {
                // With the nulls MoshTransportFactory passes, string concatenation makes the
                // address read "null:null".
                callback.onFailed(new IOException("Mosh is not available in this build (" + host + ":" + port + ")"));
            }

            public void disconnect() {
            }

            public void write(byte[] data) {
            }

            public boolean isConnected() {
                return false;
            }
        };
    }
}
