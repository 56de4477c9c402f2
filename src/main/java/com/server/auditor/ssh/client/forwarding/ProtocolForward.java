/*
 * A forward whose protocol sits in a field that can be changed, unlike the fixed-protocol
 * subclasses; toString renders it as port and protocol.
 */
package com.server.auditor.ssh.client.forwarding;

public class ProtocolForward extends ForwardBase {
    private Protocol protocol;

    public ProtocolForward(int port, Protocol protocol) {
        super(port);
        this.protocol = protocol;
    }

    @Override
    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        String protocol = this.protocol.name();
        // Pause is shortened to P, so port 22 prints "22:P", while TCP prints "22:TCP".
        if (this.protocol == Protocol.Pause)
            protocol = "P";
        return new StringBuilder(Integer.toString(getPort())).append(":").append(protocol).toString();
    }
}
