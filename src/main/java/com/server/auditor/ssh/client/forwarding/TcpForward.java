/*
 * A forward that always reports TCP, taking only its port.
 */
package com.server.auditor.ssh.client.forwarding;

public class TcpForward extends ForwardBase {

    public TcpForward( int port ) {
        super( port );
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.TCP;
    }
}
