/*
 * Sets the team's two-factor requirement through TwoFactorService and reports to the listener: a
 * true return picks the success callback, false the failure one.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.repositories.team.TwoFactorService

/** Requires two-factor authentication of every team member, or stops requiring it. */
class TwoFactorInteractor(
    private val twoFactorService: TwoFactorService,
    private val listener: TwoFactorListener
) {
    /**
     * Suspends through the service call; if the service throws, the exception reaches the caller
     * and no listener method runs.
     */
    suspend fun enableTwoFactor() {
        if (twoFactorService.setTwoFactorRequired(true)) listener.onSuccessTwoFactorAuthEnabling()
        else listener.onFailedTwoFactorAuthEnabling()
    }

    suspend fun disableTwoFactor() {
        if (twoFactorService.setTwoFactorRequired(false)) listener.onSuccessTwoFactorAuthDisabling()
        else listener.onFailedTwoFactorAuthDisabling()
    }

    interface TwoFactorListener {
        fun onSuccessTwoFactorAuthEnabling()
        fun onFailedTwoFactorAuthEnabling()
        fun onSuccessTwoFactorAuthDisabling()
        fun onFailedTwoFactorAuthDisabling()
    }
}
