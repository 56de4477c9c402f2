/*
 * The protocol kinds a forward reports through getProtocol.
 */
package com.server.auditor.ssh.client.forwarding;

public enum Protocol {
    TCP,
    UDP,

    Pause
}
