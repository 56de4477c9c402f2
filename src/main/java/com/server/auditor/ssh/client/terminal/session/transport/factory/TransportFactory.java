package com.server.auditor.ssh.client.terminal.session.transport.factory;

/** Makes the transport a new terminal session talks through. */
public interface TransportFactory<T> {
    T create();
}
