/*
 * A forward that always reports UDP, taking only its port.
 */
package com.server.auditor.ssh.client.forwarding;

public class UdpForward extends ForwardBase {
    public UdpForward( int port ) {
        super( port );
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.UDP;
    }
}
