/*
 * Java side of a native Telnet client. The constructor runs native init, and connect starts the
 * session using ITelnetOptions. send writes bytes and resize reports the window size, while
 * incoming data, errors and log lines arrive through the options callbacks.
 */
package com.valmenex.termius.libtermius;

import java.util.Map;

public final class TelnetClient {

    private long mObj = 0;

    public TelnetClient() {
        init();
    }

    private native void init();

    public native void connect(ITelnetOptions telnetOptions);

    public native void send(byte[] data);

    /**
     * Takes columns before rows, the reverse of the argument order of TerminalSession.resize.
     */
    public native void resize(int columns, int rows);

    public native void close();

    public native void dispose();

    public interface ITelnetOptions {
        String getHost();

        String getUsername();

        String getPassword();

        int getAddressType();

        Map<String, String> getEnvironmentVariables();

        boolean enableLogging();

        boolean getLocalEcho();

        void onConnect();

        void onData(byte[] data);

        void onDisconnect();

        void onError(int type, int code, String message);

        void onLogMessage(int type, int level, String message);

        int getPort();

        PtyOptions getPtyOptions();
    }
}
