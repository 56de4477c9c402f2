/*
 * Changes the account's username (its email) in two steps: obtain a security token, then submit
 * the new username with that token, reporting outcomes through a ChangeEmailCallback.
 * requestSecurityToken chooses one of two token flows from the AppSettings migration flag. The
 * older flow hashes the supplied bytes with SHA-256 and asks AccountKeys; the newer flow sends the
 * raw bytes and the stored API key to EmailApiService. Whichever flow gets a token calls
 * performUpdateEmailV4, which on success writes the new username into the saved API key.
 * requestCurrentEmailForChange separately reads the stored current email from KeyValueStorage for
 * display.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.interactors.auth.EmailApiService
import com.server.auditor.ssh.client.repositories.account.EmailRepository
import com.server.auditor.ssh.client.repositories.auth.AccountKeys
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.formatAsMmSs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no mutable state of its own, so results reach the caller only through callback, invoked on
 * whatever context runs these suspend functions.
 */
class ChangeEmailInteractor(
    private val securityTokenApiRepository: AccountKeys,
    private val obtainSecurityTokenInteractor: EmailApiService,
    private val changeUsernameApiRepo: EmailRepository,
    private val termiusStorage: AppSettings,
    private val keyValueStorage: KeyValueStorage,
    private val callback: ChangeEmailCallback,
) {
    /**
     * showError takes a title and a message, and the branches below fill either slot with an empty
     * string; onFailure is used only for EmailRepository failures that carry their own message.
     */
    interface ChangeEmailCallback {
        fun showError(title: String, message: String)
        fun onFailure(message: String)
        fun onSuccess()
        fun onCurrentEmail(email: String)
    }

    /**
     * SSO accounts get wording about a passphrase, other accounts wording about a password; only
     * the WrongPassphrase result of the newer token flow uses it.
     */
    private fun getPasswordErrorMessage(): String {
        return if (termiusStorage.isSSO()) {
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.change_email_incorrect_passphrase)
        } else {
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.change_email_password_invalid)
        }
    }

    private suspend fun performUpdateEmailV4(
        username: String,
        password: String?,
        token: String
    ) {
        // The token from either flow is passed with the new username, and password may be null
        // when requestSecurityToken was called without one.
        when (val result = changeUsernameApiRepo.changeUsername(username, token, password)) {
            EmailRepository.Result.Success -> {
                // Reads the key from the AppSettings singleton; if no key is stored, nothing is
                // saved, yet onSuccess is still reported.
                val key = AppSettings.getInstance().apiKey
                key?.username = username
                key?.saveApiKey(keyValueStorage)
                callback.onSuccess()
            }

            is EmailRepository.Result.ErrorMessage -> {
                // Null title or message from the server becomes an empty string, so the callback
                // never receives null.
                callback.showError(result.title ?: "", result.message ?: "")
            }

            EmailRepository.Result.UnexpectedResponse -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                // Here the generic text goes in the title slot with an empty message, unlike the
                // token branches that use the message slot.
                callback.showError(message, "")
            }

            is EmailRepository.Result.Failure -> {
                callback.onFailure(result.message)
            }

            EmailRepository.Result.UnexpectedFailure -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError(message, "")
            }

            EmailRepository.Result.NetworkError -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                callback.showError(message, "")
            }
        }.exhaustive
    }

    private suspend fun requestSecurityTokenV3(username: String, bytes: ByteArray, password: String?) {
        // The older token API receives only the SHA-256 hex digest of the bytes, never the bytes
        // themselves.
        val hash = CryptoUtils.sha256HexOfBytes(bytes)
        when (val result = securityTokenApiRepository.fetchSecurityToken(hash)) {
            is AccountKeys.SecurityTokenResult.Token -> {
                performUpdateEmailV4(username, password, result.token)
            }

            is AccountKeys.SecurityTokenResult.Blocked -> {
                // Blocked, Expired, Invalid, UnexpectedError and Failure all collapse to the same
                // generic text in the message slot, so the user cannot tell them apart.
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            AccountKeys.SecurityTokenResult.Expired -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            AccountKeys.SecurityTokenResult.Invalid -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            is AccountKeys.SecurityTokenResult.Throttled -> {
                // The retry delay in seconds is rendered by formatAsMmSs into the string
                // resource's placeholder.
                val message = TermiusApplication.getTermiusAppContext().getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    result.seconds.formatAsMmSs()
                )
                callback.showError("", message)
            }

            AccountKeys.SecurityTokenResult.UnexpectedError -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            is AccountKeys.SecurityTokenResult.Failure -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            AccountKeys.SecurityTokenResult.NetworkError -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                // Network errors put their text in the title slot, matching the other
                // network-error branches in this class.
                callback.showError(message, "")
            }

            is AccountKeys.SecurityTokenResult.Error -> {
                // Server-provided title and message are passed through unchanged.
                callback.showError(result.title, result.message)
            }
        }.exhaustive
    }

    private suspend fun requestSecurityTokenV5(username: String, bytes: ByteArray, password: String?) {
        // With no stored API key, an empty string is sent rather than skipping the request.
        val apiKey = termiusStorage.apiKey?.key ?: ""
        val result = obtainSecurityTokenInteractor.obtainSecurityToken(bytes, apiKey)
        when (result) {
            is EmailApiService.Result.Token -> {
                performUpdateEmailV4(username, password, result.token)
            }

            EmailApiService.Result.Failed -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            EmailApiService.Result.NetworkError -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_network_error)
                callback.showError(message, "")
            }

            // A rejected secret is the only token result whose wording depends on whether the
            // account uses SSO.
            EmailApiService.Result.WrongPassphrase -> {
                callback.showError("", getPasswordErrorMessage())
            }

            EmailApiService.Result.Conflict -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            EmailApiService.Result.OutdatedApp -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.outdated_app_error_message)
                callback.showError("", message)
            }

            EmailApiService.Result.ServerError -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            EmailApiService.Result.Throttled -> {
                // Unlike the older flow, this throttled result carries no delay, so the text only
                // asks the user to try later.
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.new_crypto_migration_security_token_throttled_later)
                callback.showError("", message)
            }

            EmailApiService.Result.Unauthorized -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            EmailApiService.Result.Unknown -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }

            is EmailApiService.Result.UnexpectedFailure -> {
                val message = TermiusApplication.getTermiusAppContext()
                    .getString(R.string.login_registration_unexpected_error)
                callback.showError("", message)
            }
        }
    }

    /**
     * Callers pass the same username, bytes and optional password regardless of flow; the
     * migration flag alone decides which token API is used.
     */
    suspend fun requestSecurityToken(username: String, bytes: ByteArray, password: String? = null) {
        if (!termiusStorage.isNewCryptoMigration()) {
            requestSecurityTokenV3(username, bytes, password)
        } else {
            requestSecurityTokenV5(username, bytes, password)
        }
    }

    suspend fun requestCurrentEmailForChange() {
        // The storage read runs on the Default dispatcher so the caller's thread is not blocked.
        val email = withContext(Dispatchers.Default) {
            // A missing entry yields an empty array and so an empty string, which is still
            // delivered to onCurrentEmail.
            val bytesCurrentEmail = keyValueStorage.getData("6170695F757365726E616D65", byteArrayOf())
             String(bytesCurrentEmail)
        }
        // withContext has returned by now, so the callback runs on the caller's original context.
        callback.onCurrentEmail(email)
    }
}
