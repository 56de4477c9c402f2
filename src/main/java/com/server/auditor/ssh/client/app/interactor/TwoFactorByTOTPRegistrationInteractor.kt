/*
 * Registers a TOTP authenticator. register2faByTOTP calls the repository's register. On success it
 * reports the issuer, account and QR code, together with the caller's secret, to onRegistered.
 * Other results go through handleState to one callback.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository

class TwoFactorByTOTPRegistrationInteractor(
    private val twoFactorByTOTPRegisterRepository: TwoFactorByTOTPRegisterRepository,
    private val callback: Callback
) {

    interface Callback {
        fun onFinished()
        fun showError(message: String)
        fun showQrCode()
        fun onRegistered(secret: String, issuer: String, account: String, qrCode: String)
    }

    /**
     * A code-required result shows the QR code via showQrCode, and cancellation ends with
     * onFinished. The three error kinds share showError, and unlisted types are dropped.
     */
    private fun handleState(result: TwoFactorByTOTPRegisterRepository.TotpRegisterResult) = when (result) {
        is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpErrorResult -> callback.showError(result.message)
        is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpNetworkErrorResult -> callback.showError(result.message)
        is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpUnknownErrorResult -> callback.showError(result.message)
        is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpCodeRequiredResult -> callback.showQrCode()
        is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpCancelledResult -> callback.onFinished()
        else -> {}
    }

    /**
     * The secret is not sent to register; it is only forwarded unchanged to onRegistered.
     */
    suspend fun register2faByTOTP(secret: String) {
        val result = twoFactorByTOTPRegisterRepository.register()
        if (result is TwoFactorByTOTPRegisterRepository.TotpRegisterResult.TotpSuccessResult)
            callback.onRegistered(secret, result.issuer, result.account, result.qrCode)
        else
            handleState(result)
    }

}
