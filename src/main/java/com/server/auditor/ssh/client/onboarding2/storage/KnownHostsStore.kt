package com.server.auditor.ssh.client.onboarding2.storage

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.repositories.AnalyticsComments
import com.server.auditor.ssh.client.repositories.AppVersionProvider
import com.server.auditor.ssh.client.repositories.SystemTimeSource

/** The rating prompt's stored state: plain settings, the clock, its analytics and the app version. */
class KnownHostsStore(
    private val preferences: InsensitiveKeyValueRepository,
    private val timeSource: SystemTimeSource,
    private val analytics: AnalyticsComments,
    private val versionProvider: AppVersionProvider
)
