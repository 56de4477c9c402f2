/*
 * Runs a Telnet session through TelnetClient. Each create returns a new TelnetTransport, which is
 * also the options object the client queries for host, port, credentials, logging and pty
 * settings. Calling connect creates the client on a daemon thread and passes it this transport,
 * and the client reports back through onConnect, onData, onDisconnect and onError. The connected
 * flag gates write and resize, and the cancelled flag lets an early disconnect stop a connect that
 * has not started yet.
 */
package com.server.auditor.ssh.client.terminal.session.transports.telnet;

import com.server.auditor.ssh.client.terminal.session.transport.factory.TransportFactory;
import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.TelnetClient;
import com.valmenex.termius.libtermius.TelnetOptionsUtils;
import com.valmenex.termius.libtermius.wrappers.options.TelnetOptions;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;
import termcore.lib.terminal.emulator.config.types.TransportType;

/** A Telnet session through TelnetClient, telling the server the terminal type. */
public class TelnetTransportFactory implements TransportFactory<TerminalTransport> {
    private final TelnetOptions options;

    public TelnetTransportFactory(TelnetOptions options) {
        this.options = options;
    }

    @Override
    public TerminalTransport create() {
        return new TelnetTransport();
    }

    /**
     * Shares the factory's options, so every transport from one factory connects to the same host
     * with the same credentials.
     */
    private class TelnetTransport extends TerminalTransport implements TelnetClient.ITelnetOptions {
        private volatile TelnetClient client;
        private volatile boolean connected;
        private volatile boolean cancelled;

        @Override
        public TransportType getTransportType() {
            return TransportType.Telnet;
        }

        @Override
        public void connect() {
            // Reset so a transport disconnected earlier can connect again.
            cancelled = false;
            Thread thread = new Thread(() -> {
                TelnetClient created = new TelnetClient();
                // The client is published before the cancelled check: a disconnect either finds
                // this client to close, or sets cancelled in time for the thread to return without
                // connecting.
                client = created;
                if (cancelled) return;
                created.connect(this);
            }, "telnet-connect");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void disconnect() {
            cancelled = true;
            // A client from an earlier connect may still be here, so it is the one closed.
            if (client != null) client.close();
        }

        @Override
        public void write(byte[] data) {
            // Writes before onConnect or after onDisconnect are dropped without error.
            if (connected) client.send(data);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void resize(int rows, int columns, int widthPx, int heightPx) {
            // TelnetClient.resize takes columns first; the pixel sizes are not passed on.
            if (connected) client.resize(columns, rows);
        }

        public String getHost() {
            return options.getHost();
        }

        public String getUsername() {
            return options.getUsername();
        }

        public String getPassword() {
            return options.getPassword();
        }

        public int getAddressType() {
            return 0;
        }

        public Map<String, String> getEnvironmentVariables() {
            return Collections.emptyMap();
        }

        public boolean enableLogging() {
            return TelnetOptionsUtils.enableLogging(this);
        }

        /**
         * No local echo, so typed characters appear only as the server echoes them.
         */
        public boolean getLocalEcho() {
            return false;
        }

        public void onConnect() {
            // Set before onConnected so writes made inside that callback already go through.
            connected = true;
            callback.onConnected();
        }

        public void onData(byte[] data) {
            callback.onData(data, 0, data.length);
        }

        public void onDisconnect() {
            // Cleared before dispose so the write and resize gates close first.
            connected = false;
            client.dispose();
            callback.onDisconnected();
        }

        public void onError(int type, int code, String message) {
            TelnetOptionsUtils.onError(this, type, code, message);
            logs.add(message);
            // Each error is both logged and reported to the session as an IOException with the
            // client's message.
            callback.onFailed(new IOException(message));
        }

        public void onLogMessage(int type, int level, String message) {
            logs.add(message);
        }

        public int getPort() {
            return options.getPort();
        }

        public PtyOptions getPtyOptions() {
            // The emulation type comes from the options, together with the fixed sizes 80 and 24;
            // the real size is sent later through resize once connected.
            return new PtyOptions(options.getEmulationType(), 80, 24);
        }
    }
}
