/*
 * Forwards rating-dialog actions and the typed comment to the AvoAnalytics instance given at
 * construction, one tracking call per method with its arguments unchanged.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics;

public final class AnalyticsComments {

    private final AvoAnalytics analytics;

    public AnalyticsComments(AvoAnalytics avoAnalytics) {
        this.analytics = avoAnalytics;
    }

    public final void logRatingSelected(int state) {
        analytics.trackRatingSelected(state);
    }

    public final void logRatingCancelled(int state) {
        analytics.trackRatingCancelled(state);
    }

    public final void logRatingDismissed() {
        analytics.trackRatingDismissed();
    }

    /**
     * The comment text is sent together with the rating state it belongs to.
     */
    public final void logComment(int state, String comment) {
        analytics.trackRatingComment(state, comment);
    }

}
