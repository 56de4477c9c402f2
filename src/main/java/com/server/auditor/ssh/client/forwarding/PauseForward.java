/*
 * A forward whose protocol is fixed to Pause, taking only its port.
 */
package com.server.auditor.ssh.client.forwarding;

public class PauseForward extends ForwardBase {

    public PauseForward( int port ) {
        super( port );
    }

    @Override
    public Protocol getProtocol() {
        return Protocol.Pause;
    }
}
