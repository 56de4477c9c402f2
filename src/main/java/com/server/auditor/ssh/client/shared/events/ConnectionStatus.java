/*
 * Lower-case states of a connection attempt, from connecting to its outcome.
 */
package com.server.auditor.ssh.client.shared.events;

public enum ConnectionStatus {
    success, connecting, failed, canceled
}
