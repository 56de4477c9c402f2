package com.server.auditor.ssh.client.utils

/** Features this build switches on or off. */
class FeatureFlags {
    /** Team trials are offered and shown. */
    fun isTeamTrialEnabled(): Boolean = true
}
