/*
 * A single shared instance whose getTracker returns the AnalyticsTracker singleton, so every
 * caller reports through the same tracker.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

/** Hands screens the app's analytics tracker. */
public final class EventReporter {
    public static final EventReporter instance = new EventReporter();

    private EventReporter() {
    }

    public AnalyticsTracker getTracker() {
        return AnalyticsTracker.getInstance();
    }
}
