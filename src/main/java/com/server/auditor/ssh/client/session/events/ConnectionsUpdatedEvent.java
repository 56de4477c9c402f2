package com.server.auditor.ssh.client.session.events;

/** Posted when the list of active connections changed; the terminals list refreshes on it. */
public class ConnectionsUpdatedEvent {
}
