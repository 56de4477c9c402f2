/*
 * A plain mutable holder of the proxy host, port, credentials and type; the setters store values
 * without any check.
 */
package com.valmenex.termius.libtermius;

/**
 * The proxy an SSH connection goes through. Type 1 is HTTP, 2 SOCKS4 and 3 SOCKS5.
 */
public class ProxyOptions {
    public static final int TYPE_HTTP = 1;
    public static final int TYPE_SOCKS4 = 2;
    public static final int TYPE_SOCKS5 = 3;

    /**
     * Strings that are never set stay null, and the port stays 0.
     */
    private String host;
    private int port;
    private String username;
    private String password;
    /**
     * If never set it stays 0, which matches none of the TYPE_ constants.
     */
    private int type;

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }
}
