package com.server.auditor.ssh.client.onboarding2.interactors

import com.server.auditor.ssh.client.repositories.ExpiredScreenDateStore

/** Starts the wait before the expired screen is shown again: it counts from the given time. */
class TrialCountdownTimer(
    private val expiredScreenDateStore: ExpiredScreenDateStore,
    private val callback: CountdownCallback
) {
    interface CountdownCallback {
        fun onPremiumStateChanged(isPremium: Boolean)
    }

    suspend fun awaitCountdown(now: Long) {
        expiredScreenDateStore.setLastShownExpiredScreenDate(now)
    }
}
