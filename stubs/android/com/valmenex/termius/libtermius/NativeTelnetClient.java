// Stand-in for the native library behind TelnetClient's native methods (not served). It hands the
// Telnet work on to the commons-net Telnet client: terminal type, window size and echo options,
// the session's output and input, resizing. The Robolectric shadow ShadowTelnetClient routes the
// native methods of each TelnetClient to its own instance of this class.
package com.valmenex.termius.libtermius;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

import java.io.InputStream;
import java.io.OutputStream;

public final class NativeTelnetClient {
    /** Error type handed to onError: the connection failed. */
    public static final int ERROR_CONNECT = 1;
    private static final int NAWS = 31;

    private org.apache.commons.net.telnet.TelnetClient client;
    private volatile OutputStream output;

    /** Connects, then reads the session's output on its own thread until the peer closes it. */
    public void connect(TelnetClient.ITelnetOptions options) {
        PtyOptions pty = options.getPtyOptions();
        String term = pty != null && pty.getEmulationType() != null ? pty.getEmulationType() : "vt100";
        client = new org.apache.commons.net.telnet.TelnetClient(term);
        InputStream input;
        try {
            client.addOptionHandler(new TerminalTypeOptionHandler(term, false, false, true, false));
            client.addOptionHandler(new EchoOptionHandler(false, false, false, !options.getLocalEcho()));
            client.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
            if (pty != null) {
                client.addOptionHandler(new WindowSizeOptionHandler(pty.getColumns(), pty.getRows(), true, false, true, false));
            }
            client.connect(options.getHost(), options.getPort());
            input = client.getInputStream();
            output = client.getOutputStream();
        } catch (Exception e) {
            options.onError(ERROR_CONNECT, 0, String.valueOf(e.getMessage()));
            return;
        }
        options.onConnect();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = input.read(buffer)) >= 0; ) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    options.onData(data);
                }
            } catch (Exception ignored) {
                // Closed under the reader.
            }
            output = null;
            options.onDisconnect();
        }, "telnet-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void send(byte[] data) {
        OutputStream out = output;
        if (out == null) return;
        try {
            out.write(data);
            out.flush();
        } catch (Exception ignored) {
            // The reader reports the closed session.
        }
    }

    /** Tells the peer the new window size (NAWS). */
    public void resize(int columns, int rows) {
        if (output == null) return;
        try {
            client.sendSubnegotiation(new int[]{NAWS, columns >> 8, columns & 0xff, rows >> 8, rows & 0xff});
        } catch (Exception ignored) {
            // The peer did not agree to NAWS or the session is closed.
        }
    }

    public void close() {
        try {
            if (client != null && client.isConnected()) client.disconnect();
        } catch (Exception ignored) {
            // Already closed.
        }
    }
}
