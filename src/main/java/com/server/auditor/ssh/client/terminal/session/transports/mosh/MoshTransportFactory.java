package com.server.auditor.ssh.client.terminal.session.transports.mosh;

/** The Mosh transport before the server's port and key are known. */
public class MoshTransportFactory extends MoshSessionTransport {
    public MoshTransportFactory() {
        super(null, null, null);
    }
}
