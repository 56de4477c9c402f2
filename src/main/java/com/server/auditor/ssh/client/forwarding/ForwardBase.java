/*
 * Holds the port shared by every forward type, while each subclass supplies its protocol; the port
 * can still change after construction.
 */
package com.server.auditor.ssh.client.forwarding;

public abstract class ForwardBase {
    private int port = 0;

    public abstract Protocol getProtocol();

    public ForwardBase( int port ) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setPort( int port ) {
        this.port = port;
    }
}
