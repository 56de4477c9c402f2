/*
 * Each log method sends one fixed label to the tracker's new-crypto screen event, so these strings
 * are the exact values analytics receives.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/** Reports which screen of the new-encryption flow was shown. */
class PassphraseExplanationArgs(private val tracker: AnalyticsTracker) {
    fun logRecoveryShown() = tracker.trackNewCryptoScreenShown("Recovery")
    fun logCodeShown() = tracker.trackNewCryptoScreenShown("Code")
    fun logStaleItemsShown() = tracker.trackNewCryptoScreenShown("Stale Items")
    fun logPasswordShown() = tracker.trackNewCryptoScreenShown("Password")
}
