/*
 * Marker event with no fields; posting it is the whole message.
 */
package com.server.auditor.ssh.client.sessions.events;

public class SessionStartedEvent {
}
