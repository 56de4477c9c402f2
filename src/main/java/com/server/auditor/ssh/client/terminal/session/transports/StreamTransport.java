/*
 * Adapts a pair of blocking byte streams to a terminal transport. Calling connect starts a daemon
 * reader thread that opens the streams, publishes the output stream and reports onConnected. It
 * then feeds every read chunk to onData until end of stream or an IOException, after which it
 * clears the output and reports onDisconnected. The write method uses the published stream on the
 * caller's thread, and disconnect closes the source so the blocked read ends.
 */
package com.server.auditor.ssh.client.terminal.session.transports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import termcore.lib.terminal.emulator.config.transport.TerminalTransport;

/** A transport over a pair of byte streams that a subclass opens: a process or a socket. */
public abstract class StreamTransport extends TerminalTransport {
    /**
     * Written by the reader thread and read by write and isConnected on other threads, hence
     * volatile; it is null before open succeeds and after the read loop ends.
     */
    private volatile OutputStream output;

    /** Opens the streams; the first is read, the second written. */
    protected abstract Object[] open() throws IOException;

    protected abstract void close() throws IOException;

    @Override
    public void connect() {
        Thread reader = new Thread(() -> {
            InputStream input;
            try {
                Object[] streams = open();
                input = (InputStream) streams[0];
                output = (OutputStream) streams[1];
            } catch (IOException e) {
                logs.add(String.valueOf(e.getMessage()));
                callback.onFailed(e);
                return;
            }
            callback.onConnected();
            // One buffer is reused for every read, so onData must use or copy the bytes before
            // returning.
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = input.read(buffer)) >= 0; ) {
                    callback.onData(buffer, 0, n);
                }
            } catch (IOException ignored) {
                // Closed under the reader.
            }
            // Cleared before onDisconnected so isConnected is already false inside that callback.
            output = null;
            callback.onDisconnected();
        }, getTransportType() + "-reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void disconnect() {
        try {
            close();
        } catch (IOException e) {
            logs.add(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void write(byte[] data) {
        // A local copy keeps the null check and the write on the same stream while the reader may
        // clear the field.
        OutputStream out = output;
        if (out == null) return;
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            logs.add(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public boolean isConnected() {
        return output != null;
    }
}
