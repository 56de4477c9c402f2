package com.server.auditor.ssh.client.utils.analytics;

/** The app's one analytics tracker. */
public class AnalyticsTracker extends AvoAnalytics {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void sendSnippetCreatedEvent(int snippetsCount, boolean isShared) {
        record("Snippet Created " + snippetsCount + " " + isShared);
    }

    public void trackStoreReview() {
        record("Store Review");
    }
}
