package com.server.auditor.ssh.client.terminal.session.transports.serial;

import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;

import java.io.IOException;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/**
 * Stand-in for the USB-serial transport: its driver library is not served, so the session fails
 * with a message saying so.
 */
public class SerialTransportFactory implements TransportFactory<TerminalTransport> {
    public SerialTransportFactory(SerialProperties properties) {
    }

    @Override
    public TerminalTransport create() {
        return new TerminalTransport() {
            public TransportType getTransportType() {
                return TransportType.Serial;
            }

            public void connect() {
                callback.onFailed(new IOException("No USB-serial driver in this build"));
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
