/*
 * Turns off two-factor authentication. disableTwoFactorAuth sends the code and password to the
 * repository. On success it stores the disabled flag and notifies the callback. Any other result
 * goes through handleResult to a single callback method, most of them inherited from BaseCallback.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.callbacks.BaseCallback
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorAuthRepository

class TwoFactorAuthDisableInteractor(
    private val twoFactorAuthRepository: TwoFactorAuthRepository,
    private val insensitiveKeyValueRepository: InsensitiveKeyValueRepository,
    private val callback: Callback
) {

    interface Callback : BaseCallback {
        fun showCodeRequest()
        fun onTwoFactorDisabled()
    }

    /**
     * Maps each failure to one callback. A throttled request passes its wait in seconds to
     * onRetryAfter. Any unlisted result type hits the empty else and is dropped without a
     * callback.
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
     * Writes false under the key that the enable interactor sets to true.
     */
    private fun saveDisabledState() {
        insensitiveKeyValueRepository.edit()
            .putBoolean("settingsTwoFactorEnabled", false)
            .apply()
    }

    /**
     * The stored flag changes only on SuccessResult, so a failed or code-required attempt leaves
     * it as it was.
     */
    suspend fun disableTwoFactorAuth(code: String, password: String) {
        val result = twoFactorAuthRepository.disableTwoFactorAuth(code, password)
        if (result is TwoFactorAuthRepository.TwoFactorAuthResult.SuccessResult) {
            saveDisabledState()
            callback.onTwoFactorDisabled()
        }
        else handleResult(result)
    }

}
