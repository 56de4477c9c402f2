/*
 * The Callback-based constructor wraps its callback in CallbackListener, so both constructors
 * report through one HibpCheckListener. updatePassword scores the password and tells the listener
 * whether the breach check may be offered. checkPassword then hashes the password, queries the
 * range endpoint and reports a breach as a warning plus a weak score. Only the measurement and the
 * HTTP call run on backgroundExecutor.
 */
package com.server.auditor.ssh.client.app.interactor

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Rates a password with zxcvbn and looks it up in the breached-password range service, which gets
 * only the first five hex digits of the password's SHA-1 and answers every known suffix with its
 * count. Passwords arrive as the UTF-8 bytes of the hex form of their UTF-8 text. Results go to the
 * listener on the caller's dispatcher.
 */
class HibpChecker(
    private val hibpCheckListener: HibpCheckListener,
    private val backgroundExecutor: CoroutineDispatcher
) {

    /** The new-encryption flow's form: its callback takes the results under its own names. */
    constructor(callback: Callback, backgroundExecutor: CoroutineDispatcher, settings: LocalSettingsRepository) :
        this(CallbackListener(callback), backgroundExecutor)

    interface Callback {
        fun onStrengthChanged(strength: Strength)
        fun onPasswordWarning(warning: String)
        fun showPasswordSuggestions(suggestion: List<String>)
        fun onPasswordDismiss()
        fun onPasswordAccepted()
        fun hidePasswordWarning()
        fun showPasswordHelp()
        fun hideErrors()
        fun clearPasswordError()
        fun showHibpError()
        fun onHibpCheckClick()
        fun onHelpClick()
    }

    /**
     * Translates each listener event into one Callback method. onHibpCheckInfoReady calls nothing,
     * and onHibpCheckInfoIsNotAvailable keeps the interface's empty default.
     */
    private class CallbackListener(private val callback: Callback) : HibpCheckListener {
        override fun onScoreUpdated(score: Strength) = callback.onStrengthChanged(score)
        override fun onWarningReceived(warning: String) = callback.onPasswordWarning(warning)
        override fun onPasswordSuggestions(suggestion: List<String>) = callback.showPasswordSuggestions(suggestion)
        override fun onWeakScore() = callback.onPasswordDismiss()
        override fun onMatchRequiredScore() = callback.onPasswordAccepted()
        override fun onHibpCheckingIsAvailable() = callback.hidePasswordWarning()
        override fun onHibpCheckingIsNotAvailable() = callback.showPasswordHelp()
        override fun onHibpCheckProcessing() = callback.hideErrors()
        override fun onHibpCheckFinished() = callback.clearPasswordError()
        override fun onHibpCheckInfoReady() {}
        override fun onUnableToCheckPasswordBreaches() = callback.showHibpError()
    }

    interface HibpCheckListener {
        fun onScoreUpdated(score: Strength)
        fun onWarningReceived(warning: String)
        fun onPasswordSuggestions(suggestion: List<String>)
        fun onWeakScore()
        fun onMatchRequiredScore()
        fun onHibpCheckingIsAvailable()
        fun onHibpCheckingIsNotAvailable()
        fun onHibpCheckProcessing()
        fun onHibpCheckFinished()
        fun onHibpCheckInfoReady()
        fun onUnableToCheckPasswordBreaches()
        /** No breach is known for the password, so there is nothing to explain. */
        fun onHibpCheckInfoIsNotAvailable() {}
    }

    /**
     * One Zxcvbn instance and one OkHttpClient are created per checker and reused by every call,
     * so the client's connection pool is shared across breach lookups.
     */
    private val zxcvbn = Zxcvbn()
    private val httpClient = OkHttpClient()

    suspend fun updatePassword(password: ByteArray, userInputs: List<String> = emptyList()) {
        // userInputs are extra words that zxcvbn treats as easy to guess for this user, which
        // lowers the score of passwords containing them.
        val strength = withContext(backgroundExecutor) { zxcvbn.measure(decode(password), userInputs) }
        hibpCheckListener.onScoreUpdated(strength)
        // A null warning is passed as an empty string, which lets the listener clear an earlier
        // warning.
        hibpCheckListener.onWarningReceived(strength.feedback.warning ?: "")
        hibpCheckListener.onPasswordSuggestions(strength.feedback.suggestions)
        // zxcvbn scores run from 0 to 4. With REQUIRED_SCORE 3, a score of 3 or 4 accepts the
        // password and makes the breach check available, while 0 to 2 marks it weak and withholds
        // the check.
        if (strength.score >= REQUIRED_SCORE) {
            hibpCheckListener.onMatchRequiredScore()
            hibpCheckListener.onHibpCheckingIsAvailable()
        } else {
            hibpCheckListener.onWeakScore()
            hibpCheckListener.onHibpCheckingIsNotAvailable()
        }
    }

    /** A breached password is reported as a warning and as a weak score. */
    suspend fun checkPassword(password: ByteArray, userInputs: List<String> = emptyList()) {
        // Processing is signalled before any work, and onHibpCheckFinished is sent on both the
        // IOException path and the normal path before the outcome.
        hibpCheckListener.onHibpCheckProcessing()
        val count = try {
            // The SHA-1 hex is uppercased because breachCount matches suffixes with endsWith,
            // which is case-sensitive.
            withContext(backgroundExecutor) { breachCount(CryptoUtils.sha1Hex(decode(password)).uppercase()) }
        } catch (e: IOException) {
            hibpCheckListener.onHibpCheckFinished()
            hibpCheckListener.onUnableToCheckPasswordBreaches()
            return
        }
        hibpCheckListener.onHibpCheckFinished()
        // Any count above zero marks the password weak after the warning, even if updatePassword
        // had accepted it. A count of zero means no listed suffix matched.
        if (count > 0) {
            val context = TermiusApplication.getTermiusAppContext()
            hibpCheckListener.onWarningReceived(context.getString(R.string.password_breached, count))
            hibpCheckListener.onHibpCheckInfoReady()
            hibpCheckListener.onWeakScore()
        } else {
            hibpCheckListener.onHibpCheckInfoIsNotAvailable()
        }
    }

    /**
     * Requests base + "range/" + the first five hash characters. For example, a hash starting
     * 21BD1 asks for <base>range/21BD1. A non-2xx status is raised as IOException so checkPassword
     * reports the check as unavailable.
     */
    private fun breachCount(sha1: String): Int {
        val base = System.getProperty(ApiClient.BASE_URL_PROPERTY, DEFAULT_BASE_URL)
        val request = Request.Builder().url(base + "range/" + sha1.substring(0, 5)).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            // Each reply line is expected as SUFFIX:COUNT. A line is taken when the full
            // 40-character hash ends with its suffix, and lines without exactly one colon are
            // skipped. A count that is not an integer throws NumberFormatException out of the
            // call.
            for (line in response.body!!.string().lines()) {
                val parts = line.trim().split(':')
                if (parts.size == 2 && sha1.endsWith(parts[0])) return parts[1].toInt()
            }
            // No matching suffix means the password is not listed, which is reported as a count of
            // 0.
            return 0
        }
    }

    /**
     * Reverses the caller's encoding: the bytes are read as UTF-8 hex text, turned back into bytes
     * and read as UTF-8. For example, bytes of "616263" give "abc".
     */
    private fun decode(password: ByteArray): String =
        String(CryptoUtils.hexStringToBytes(String(password, Charsets.UTF_8)), Charsets.UTF_8)

    companion object {
        private const val REQUIRED_SCORE = 3
        // Used only when the ApiClient.BASE_URL_PROPERTY system property is unset. The base must
        // end with a slash because "range/" is appended directly.
        private const val DEFAULT_BASE_URL = "http://127.0.0.1:8000/"
    }
}
