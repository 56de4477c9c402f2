/*
 * Runs the password screen of the move to the new encryption. migratePassword decodes the
 * passphrase and checks it and the code. It then derives a new key set on Dispatchers.Default,
 * sends it with SyncRepository.enableNewCrypto and maps the returned status onto Callback.
 * continueWithPassword instead waits for a full sync and closes the flow only when that sync
 * completes. The AppSettings migration flag is set only after a 2xx answer.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.AppSettings
import android.util.Base64
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.app.repositories.DatabaseHost
import com.server.auditor.ssh.client.app.repositories.DatabaseRepository
import com.server.auditor.ssh.client.app.repositories.DbAdapters
import com.server.auditor.ssh.client.app.repositories.HostSync
import com.server.auditor.ssh.client.app.repositories.IdentityHolder
import com.server.auditor.ssh.client.app.repositories.KeyValueCredentials
import com.server.auditor.ssh.client.app.repositories.ReportingPreferences
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.crypto.KeyProvider
import com.server.auditor.ssh.client.repositories.ClearRemoteHistoryRepo
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.SyncRepository
import com.server.auditor.ssh.client.repositories.SyncStatusRepository
import com.server.auditor.ssh.client.repositories.auth.AccountKeys
import com.server.auditor.ssh.client.repositories.auth.SettingsRepository
import com.server.auditor.ssh.client.repositories.auth.TeamRepository
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.KeyPairGenerator
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Moves the account to the new encryption: a new key pair whose private key is sealed with the
 * passphrase is sent to the server together with the e-mailed code. Passwords arrive as the UTF-8
 * bytes of the hex form of their UTF-8 text.
 */
class PasswordInteractor(
    private val callback: Callback,
    private val authPreferences: AuthPreferences,
    private val hostSync: HostSync,
    private val credentials: KeyValueCredentials,
    private val groupRepository: DatabaseHost,
    private val tagRepository: DatabaseRepository,
    private val accountKeys: AccountKeys,
    private val settingsRepository: SettingsRepository,
    private val teamRepository: TeamRepository,
    private val identityHolder: IdentityHolder,
    private val dbAdapters: DbAdapters,
    private val fullSyncWaiter: FullSyncWaiter,
    private val clearRemoteHistoryRepo: ClearRemoteHistoryRepo,
    private val syncStatusRepository: SyncStatusRepository,
    private val syncRepository: SyncRepository,
    private val notificationsCache: InAppNotificationsCacheRepository,
    private val keyProvider: KeyProvider,
    private val crashReporter: CrashReporter,
    private val reportingPreferences: ReportingPreferences
) {

    interface Callback {
        fun onEnablingNewCrypto()
        fun onCloseClick()
        fun showNewPasswordError()
        fun hidePasswordError()
        fun onMigrationNewPasswordNetworkError()
        fun onMigrationNewPasswordFailedCodeInvalid()
        fun onMigrationNewPasswordFailedCodeExpired()
        fun onMigrationNewPasswordUnexpectedError()
        fun onMigrationNewPasswordDetailedError(details: String)
        fun showMigrationError(message: String)
        fun onPasswordMigrationFailed()
        fun onPasswordMigrationError()
        fun onPasswordMigrationError(message: String)
        fun onContinueWithPassword()
        fun onContinueWithNewPassword()
        fun onResetPasswordClick()
    }

    private var step = 0

    fun setStep(step: Int) {
        this.step = step
    }

    /** Goes on with the account's present password: once everything is synced, the flow is done. */
    suspend fun continueWithPassword(encodedPassword: ByteArray, scope: CoroutineScope) {
        // The password is only checked for being empty here. It is neither decoded nor sent
        // anywhere on this path.
        if (encodedPassword.isEmpty()) {
            callback.onPasswordMigrationError()
            return
        }
        // Any full-sync result other than Completed is reported as a failed migration.
        if (fullSyncWaiter.awaitFullSyncResult() is FullSyncWaiter.SyncResult.Completed) {
            callback.onCloseClick()
        } else {
            callback.onPasswordMigrationFailed()
        }
    }

    suspend fun migratePassword(code: String, encodedPassword: ByteArray, scope: CoroutineScope) {
        // Same hex-then-UTF-8 decoding as HibpChecker. For example, bytes of "616263" give the
        // passphrase "abc".
        val passphrase = String(CryptoUtils.hexStringToBytes(String(encodedPassword, Charsets.UTF_8)), Charsets.UTF_8)
        // An empty passphrase, or a code made only of whitespace, shows the password error before
        // any key work or network call.
        if (passphrase.isEmpty() || code.isBlank()) {
            callback.showNewPasswordError()
            return
        }
        // The error is cleared and progress is shown before the key derivation, so the screen
        // shows work in progress during both the PBKDF2 rounds and the request.
        callback.hidePasswordError()
        callback.onEnablingNewCrypto()
        // The 600000 PBKDF2 rounds are CPU-bound, so they run on Dispatchers.Default and not on
        // the caller's dispatcher.
        val keySet = withContext(Dispatchers.Default) { newKeySet(passphrase.toCharArray()) }
        // The code is trimmed before sending, so surrounding spaces from pasting are dropped. The
        // result is treated as an HTTP status, with -1 taken as a network failure. For example,
        // 410 reports an expired code, 400 an invalid one, and 302 an unexpected error.
        when (syncRepository.enableNewCrypto(code.trim(), keySet.first, keySet.second)) {
            in 200..299 -> {
                // The flag is stored only on success, so a failed attempt leaves it unset and the
                // flow can be retried with a new code.
                AppSettings.getInstance().setNewCryptoMigration(true)
                callback.onCloseClick()
            }
            -1 -> callback.onMigrationNewPasswordNetworkError()
            400 -> callback.onMigrationNewPasswordFailedCodeInvalid()
            410 -> callback.onMigrationNewPasswordFailedCodeExpired()
            else -> callback.onMigrationNewPasswordUnexpectedError()
        }
    }

    /** The public key, and the private key sealed with AES-GCM under a PBKDF2 key (salt, iv, cipher text). */
    private fun newKeySet(passphrase: CharArray): Pair<String, String> {
        // A new 256-bit EC key pair is made on every call, so each attempt sends a different
        // public key.
        val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        val random = SecureRandom()
        // A new random salt on every call gives a new derived key each time, so the 12-byte GCM
        // nonce is never reused under the same key.
        val salt = ByteArray(16).also { random.nextBytes(it) }
        val iv = ByteArray(12).also { random.nextBytes(it) }
        // PBKDF2 with HMAC-SHA256 runs 600000 iterations, and its 256-bit output is used directly
        // as the AES-256 key.
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(passphrase, salt, 600000, 256)).encoded
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // The sealed blob holds 16 salt bytes, then 12 nonce bytes, then the encrypted PKCS#8
        // private key followed by the 16-byte (128-bit) GCM tag. A private key of n bytes
        // therefore gives 44 + n bytes.
        val sealed = salt + iv + cipher.doFinal(pair.private.encoded)
        // Returns the X.509-encoded public key and the sealed blob, both in Base64. NO_WRAP keeps
        // each string free of newline characters.
        return Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP) to Base64.encodeToString(sealed, Base64.NO_WRAP)
    }
}
