package com.server.auditor.ssh.client.shared.events;

/** Posted when a session opened, closed or changed. */
public class SessionsChangedEvent {
}
