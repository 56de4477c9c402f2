/*
 * Sends the e-mail to the repository's reset request and forwards each kind of result to one
 * listener method, passing along the failure message or the exception.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.repositories.auth.ApiTokenRepository
import com.server.auditor.ssh.client.repositories.auth.ApiTokenRepository.ResetPasswordResult

/**
 * Requests a password reset link and reports the outcome to the listener.
 */
class ResetPasswordInteractor(
    private val apiTokenRepository: ApiTokenRepository,
    private val listener: ResetPasswordListener
) {

    suspend fun resetPassword(email: String) {
        // The listener runs in the calling coroutine's context once the request has returned.
        when (val result = apiTokenRepository.resetPassword(email)) {
            is ResetPasswordResult.Success -> listener.onResetPasswordSuccess()
            is ResetPasswordResult.Failed -> listener.onResetPasswordFailed(result.message)
            is ResetPasswordResult.NetworkError -> listener.onResetPasswordNetworkError(result.exception)
            is ResetPasswordResult.Error -> listener.onResetPasswordError(result.exception)
        }
    }

    interface ResetPasswordListener {
        fun onResetPasswordSuccess()
        fun onResetPasswordFailed(error: String)
        fun onResetPasswordError(e: Exception)
        fun onResetPasswordNetworkError(e: Exception)
    }
}
