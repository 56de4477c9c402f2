/*
 * An immutable value set once in the constructor; each getter returns its field as passed, with no
 * defaults or checks. A null username or password stays null, and the port is not range-checked.
 */
package com.valmenex.termius.libtermius.wrappers.options;

/** Where a Telnet session connects and how it logs in. */
public class TelnetOptions {
    private final String username;
    private final String password;
    private final String host;
    private final int port;
    /**
     * Passed through as given; nothing here interprets it.
     */
    private final String emulationType;

    public TelnetOptions(String username, String password, String host, int port, String emulationType) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.emulationType = emulationType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getEmulationType() {
        return emulationType;
    }
}
