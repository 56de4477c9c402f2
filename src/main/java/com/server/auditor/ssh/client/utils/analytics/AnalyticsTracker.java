package com.server.auditor.ssh.client.utils.analytics;

/** The app's one analytics tracker. */
public class AnalyticsTracker extends AvoAnalytics {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void reportDigitalOceanImportSuccess(int hostsCount) {
        record("DigitalOcean Import Succeeded " + hostsCount);
    }

    public void reportDigitalOceanImportFailure(AnalyticsEvents.AnalyticsEvent reason) {
        record("DigitalOcean Import Failed " + reason);
    }
}
