/*
 * Turns on two-factor authentication. enableTwoFactorAuth submits the code and password to the
 * repository. On success it stores the enabled flag and calls onTwoFactorEnabled. Any other result
 * goes through handleResult to one callback method, most of them inherited from BaseCallback.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.callbacks.BaseCallback
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository

class TwoFactorAuthEnableInteractor(
    private val twoFactorAuthRepository: TwoFactorAuthRepository,
    private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository,
    private val callback: Callback
) {

    interface Callback : BaseCallback {
        fun onTwoFactorEnabled()
        fun showCodeRequest()
    }

    /**
     * CodeRequiredResult asks the user for a code through showCodeRequest rather than counting as
     * an error. Result types not listed fall into the empty else and produce no callback.
     */
    private fun handleResult(result: TwoFactorAuthRepository.TwoFactorAuthResult) = when (result) {
        is TwoFactorAuthRepository.TwoFactorAuthResult.InvalidCodeResult -> callback.showError(result.message)
        is TwoFactorAuthRepository.TwoFactorAuthResult.ServerErrorResult -> callback.showError(result.message)
        is TwoFactorAuthRepository.TwoFactorAuthResult.NetworkErrorResult -> callback.showError(result.message)
        is TwoFactorAuthRepository.TwoFactorAuthResult.RetryAfterResult -> callback.onRetryAfter(result.seconds)
        is TwoFactorAuthRepository.TwoFactorAuthResult.CodeRequiredResult -> callback.showCodeRequest()
        is TwoFactorAuthRepository.TwoFactorAuthResult.UnknownErrorResult -> callback.onUnknownError()
        is TwoFactorAuthRepository.TwoFactorAuthResult.TimeoutResult -> callback.onTimeout()
        is TwoFactorAuthRepository.TwoFactorAuthResult.ForbiddenResult -> callback.onForbidden()
        else -> {}
    }

    /**
     * Sets true under the key that the disable interactor resets to false.
     */
    private fun saveEnabledState() {
        insensitiveKeyValueRepository.edit()
            .putBoolean("settingsTwoFactorEnabled", true)
            .apply()
    }

    /**
     * Saves the flag before calling onTwoFactorEnabled, and only on SuccessResult, so a rejected
     * code leaves the stored state unchanged.
     */
    suspend fun enableTwoFactorAuth(code: String, password: String) {
        val result = twoFactorAuthRepository.enableTwoFactorAuth(code, password)
        if (result is TwoFactorAuthRepository.TwoFactorAuthResult.SuccessResult) {
            saveEnabledState()
            callback.onTwoFactorEnabled()
        }
        else handleResult(result)
    }

}
