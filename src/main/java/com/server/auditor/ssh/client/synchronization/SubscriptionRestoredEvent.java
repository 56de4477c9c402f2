package com.server.auditor.ssh.client.synchronization;

/** Posted on the app's event bus once billing has restored or completed a subscription. */
public class SubscriptionRestoredEvent {
}
