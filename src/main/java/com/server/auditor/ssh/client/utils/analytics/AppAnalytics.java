/*
 * Builds crypto-error event text from the operation, entity type, id and version, joined by single
 * spaces, and passes it to the record method of an AvoAnalytics. That AvoAnalytics is either given
 * to the constructor or, for the shared instance, taken from AnalyticsTracker.getInstance() when
 * the class loads.
 */
package com.server.auditor.ssh.client.utils.analytics;

/** Reports app events through the analytics tracker. */
public class AppAnalytics {
    private static final AppAnalytics instance = new AppAnalytics(AnalyticsTracker.getInstance());

    private final AvoAnalytics analytics;

    public AppAnalytics(AvoAnalytics analytics) {
        this.analytics = analytics;
    }

    public static AppAnalytics getInstance() {
        return instance;
    }

    public void trackCryptoError(AnalyticsEvents.CryptoOperation operation, AnalyticsEvents.EntityType entityType, int id, int version) {
        analytics.record("Crypto Error " + operation + " " + entityType + " " + id + " " + version);
    }
}
