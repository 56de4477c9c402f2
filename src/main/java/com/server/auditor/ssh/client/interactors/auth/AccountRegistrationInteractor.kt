/*
 * Decodes the password the screens pass in and sends the e-mail and password to the trial
 * registration endpoint through the repository. It then turns each kind of result into one call on
 * the callback. Only a success records the analytics event, and it does so before the success
 * callback.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository
import com.server.auditor.ssh.client.repositories.auth.TrialRegistrationApiRepository.TrialRegistrationResult
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/** Registers a trial account on the server and tells how that went. */
class AccountRegistrationInteractor(
    private val trialRegistrationApiRepository: TrialRegistrationApiRepository,
    private val analyticsTracker: AnalyticsTracker,
    private val callback: AccountRegistrationCallback
) {
    /**
     * [encodedPassword] is the hex of the password's UTF-8 bytes, as the screens encode it.
     * [subscribeToNews], [source] and [attempt] are kept with the analytics event of the
     * registration; the server gets the e-mail and the password.
     */
    suspend fun register(email: String, encodedPassword: ByteArray, subscribeToNews: Boolean, source: Int, attempt: Int) {
        // Undoes the screens' encoding: the bytes are read as a hex string and turned back into
        // the password's UTF-8 bytes, so the bytes of "6162" give "ab".
        val password = String(CryptoUtils.hexToBytes(String(encodedPassword, Charsets.UTF_8), false), Charsets.UTF_8)
        val trial = UserTrial(email, password)
        // Each result kind reaches exactly one callback method, and a null exception message is
        // passed on as an empty string.
        when (val result = trialRegistrationApiRepository.trialRegistration(trial)) {
            TrialRegistrationResult.Success -> {
                analyticsTracker.trackTrialRegistration(subscribeToNews, source, attempt)
                callback.onTrialRegistrationSuccess()
            }
            is TrialRegistrationResult.Failed -> {
                // Null error lists count as empty, and the message is every e-mail error followed
                // by every password error, one per line. An e-mail error containing "already
                // exists" takes precedence: the existing-user callback is called and the message
                // is dropped.
                val emailErrors = result.badRequest.email.orEmpty()
                val message = (emailErrors + result.badRequest.password.orEmpty()).joinToString("\n")
                if (emailErrors.any { it.contains("already exists") }) callback.onTrialRegistrationFailedExistUser()
                else callback.onTrialRegistrationFailed(message)
            }
            is TrialRegistrationResult.NetworkError ->
                callback.onTrialRegistrationNetworkError(result.exception.message.orEmpty())
            is TrialRegistrationResult.Error -> callback.onTrialRegistrationError(result.exception.message.orEmpty())
            TrialRegistrationResult.Unsuccessful -> callback.onTrialRegistrationFailedUnknown()
        }
    }

    interface AccountRegistrationCallback {
        fun onTrialRegistrationSuccess()
        fun onTrialRegistrationFailed(message: String)
        fun onTrialRegistrationFailedExistUser()
        fun onTrialRegistrationFailedUnknown()
        fun onTrialRegistrationError(message: String)
        fun onTrialRegistrationNetworkError(message: String)
    }
}
