/*
 * Sends primary, start and stop events to the AvoAnalytics instance. The class keeps no state
 * beyond that instance, so its methods need no call order.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnalyticsTracker {

    public static final Companion Companion = new Companion(null);

    private final AvoAnalytics avoAnalytics;

    public AnalyticsTracker(AvoAnalytics avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Always reports the primary event with the fixed arguments 3 and false, so callers cannot
     * vary them.
     */
    public final void sendPrimaryEvent() {
        avoAnalytics.trackPrimaryEvent(3, false);
    }

    public final void sendStartEvent() {
        avoAnalytics.trackStartEvent();
    }

    public final void sendStopEvent() {
        avoAnalytics.trackStopEvent();
    }
}
