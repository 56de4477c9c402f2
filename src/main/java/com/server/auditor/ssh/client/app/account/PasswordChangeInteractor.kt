/*
 * Changes the account password in two server calls, run in a coroutine on the injected scope (IO
 * dispatcher by default). First the SHA-256 hex of the old password is exchanged for a security
 * token. Then that token is sent with the new password's SHA-256 hex and an optional one-time
 * code. Results reach PasswordChangeCallback from that scope's threads, not the caller's. release
 * cancels the scope, which drops any change still running.
 */
package com.server.auditor.ssh.client.app.account

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.repositories.auth.AccountKeys
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangePasswordRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Changes the account's password: a security token for the old password (hex bytes), then the
 * new password's hash, with a two-factor code when the server asks for one.
 */
class PasswordChangeInteractor(
    private val callback: PasswordChangeCallback,
    private val apiClient: ApiClient = ApiClient { AppSettings.getInstance().apiKey },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {
    interface PasswordChangeCallback {
        fun onChangePasswordSuccessfully()
        fun onChangePasswordFailed(errorMessage: String)
        fun onChangePasswordNetworkError()
        fun onChangePasswordBadRequest()
        fun onChangePasswordUnexpectedError()
        fun onChangePasswordOTPError(errorMessage: String)
        fun onChangePasswordError()
        fun onChangePasswordBlocked()
        fun onChangePasswordThrottled(seconds: Int)
    }

    private val accountKeys = AccountKeys(apiClient, Dispatchers.IO, Gson())

    // Both hashes are computed on the calling thread before the launch, so the coroutine never
    // reads the raw password arrays and the caller may clear them once this returns.
    fun changePassword(newPassword: ByteArray, oldPassword: ByteArray, otpToken: String?) {
        val oldHash = CryptoUtils.sha256HexOfBytes(oldPassword)
        val newHash = CryptoUtils.sha256HexOfBytes(newPassword)
        scope.launch {
            // A token moves on to the second call. Error becomes a bad-request report, Blocked and
            // Throttled pass through with their data, and any result type not listed falls to the
            // unexpected-error callback.
            when (val token = accountKeys.fetchSecurityToken(oldHash)) {
                is AccountKeys.SecurityTokenResult.Token -> sendNewPassword(token.token, newHash, otpToken)
                is AccountKeys.SecurityTokenResult.Error -> callback.onChangePasswordBadRequest()
                is AccountKeys.SecurityTokenResult.Blocked -> callback.onChangePasswordBlocked()
                is AccountKeys.SecurityTokenResult.Throttled -> callback.onChangePasswordThrottled(token.seconds)
                AccountKeys.SecurityTokenResult.NetworkError -> callback.onChangePasswordNetworkError()
                else -> callback.onChangePasswordUnexpectedError()
            }
        }
    }

    private suspend fun sendNewPassword(token: String, newHash: String, otpToken: String?) {
        try {
            val response = apiClient.syncRestInterface().changePassword(ChangePasswordRequest(token, newHash, otpToken))
            // The error body is read only for a failed response. Text that does not parse as
            // TwoFactorErrorModel yields null instead of throwing, so the status-code branches
            // still decide.
            val body = if (response.isSuccessful) null else response.errorBody()?.string()
            val error = body?.let { runCatching { Gson().fromJson(it, TwoFactorErrorModel::class.java) }.getOrNull() }
            when {
                response.isSuccessful -> callback.onChangePasswordSuccessfully()
                // The two-factor codes are checked before the status, so a 400 carrying
                // otp_required or invalid_otp asks for a one-time code instead of reporting a
                // plain failure.
                error?.code == OTP_REQUIRED || error?.code == INVALID_OTP -> callback.onChangePasswordOTPError(error.detail ?: "")
                response.code() == 400 -> callback.onChangePasswordFailed(error?.detail ?: "")
                // Retry-After is read as whole seconds. A missing header, or one in date form such
                // as an HTTP date, gives 0.
                response.code() == 429 ->
                    callback.onChangePasswordThrottled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                response.code() == 403 -> callback.onChangePasswordBlocked()
                else -> callback.onChangePasswordError()
            }
        } catch (e: IOException) {
            // Only IOException is turned into a network error here; a failed HTTP status arrives
            // as a response and is handled above.
            callback.onChangePasswordNetworkError()
        }
    }

    fun release() {
        scope.cancel()
    }

    companion object {
        private const val OTP_REQUIRED = "otp_required"
        private const val INVALID_OTP = "invalid_otp"
    }
}
