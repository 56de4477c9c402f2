package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/** Ends a sharing session that the user left without sharing. */
class SharingCloser(private val analyticsTracker: AnalyticsTracker) {
    fun close() {
        analyticsTracker.trackSharingClosed()
    }
}
