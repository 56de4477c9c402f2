/*
 * Both getters return EventBus's process-wide default instance, so posts and registrations made
 * through either reach the same subscribers.
 */
package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

/** The app's one event bus. */
public final class EventBusProvider {
    private EventBusProvider() {
    }

    public static EventBus getInstance() {
        return getBus();
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
