package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/** The analytics tracker, as the navigation header gets it. */
class AnalyticsRepository(private val tracker: AnalyticsTracker)
