/*
 * An immutable proxy description: kind, address, port and a login that may be null, kept inside
 * SshProperties and serialized with it. The port is a primitive int, so unlike the boxed ports in
 * the connection settings it cannot be null.
 */
package com.server.auditor.ssh.client.models.proxy;

import com.server.auditor.ssh.client.models.Identity;

import java.io.Serializable;

/** The proxy an SSH connection goes through. */
public class Proxy implements Serializable {
    private final ProxyType type;
    private final String host;
    private final int port;
    private final Identity identity;

    public Proxy(ProxyType type, String host, int port, Identity identity) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identity = identity;
    }

    public ProxyType getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Identity getIdentity() {
        return identity;
    }
}
