package com.server.auditor.ssh.client.models.connections;

/** How a host is reached. */
public enum ConnectionType {
    none, ssh, telnet, both_ssh_telnet, local, serial
}
