package com.valmenex.termius.libtermius;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Loads the Telnet library for the Robolectric host: each TelnetClient's native methods run its own
 * NativeTelnetClient (stubs/android). Registered in robolectric.properties.
 */
@Implements(TelnetClient.class)
public class ShadowTelnetClient {
    private NativeTelnetClient client;

    @Implementation
    protected void init() {
        client = new NativeTelnetClient();
    }

    @Implementation
    protected void connect(TelnetClient.ITelnetOptions telnetOptions) {
        client.connect(telnetOptions);
    }

    @Implementation
    protected void send(byte[] data) {
        client.send(data);
    }

    @Implementation
    protected void resize(int columns, int rows) {
        client.resize(columns, rows);
    }

    @Implementation
    protected void close() {
        client.close();
    }

    @Implementation
    protected void dispose() {
        client.close();
    }
}
