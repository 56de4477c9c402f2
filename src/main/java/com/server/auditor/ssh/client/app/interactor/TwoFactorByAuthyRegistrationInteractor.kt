/*
 * Registers two-factor authentication through Authy. register2faByAuthy hands the phone and code
 * to the repository and passes the returned Authy id to onRegistered on success. Otherwise
 * handleState picks one callback. Unlike the enable and disable interactors, nothing is stored
 * locally here.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.fragments.userprofile.twofactor.TwoFactorByAuthyRegisterRepository

class TwoFactorByAuthyRegistrationInteractor(
    private val twoFactorByAuthyRegisterRepository: TwoFactorByAuthyRegisterRepository,
    private val callback: Callback
) {

    interface Callback {
        fun onInvalidCode()
        fun showError(message: String)
        fun onFinished()
        fun onRegistered(id: String)
    }

    /**
     * The three error results all go to showError with their message. A code-required result is
     * reported as onInvalidCode and cancellation as onFinished. Unlisted types are ignored.
     */
    private fun handleState(state: TwoFactorByAuthyRegisterRepository.AuthyRegisterResult) = when (state) {
        is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthyErrorResult -> callback.showError(state.message)
        is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthyNetworkErrorResult -> callback.showError(state.message)
        is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthyUnknownErrorResult -> callback.showError(state.message)
        is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthyCodeRequiredResult -> callback.onInvalidCode()
        is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthyCancelledResult -> callback.onFinished()
        else -> {}
    }

    /**
     * Suspends until register returns, so it must be called from a coroutine.
     */
    suspend fun register2faByAuthy(phone: String, code: String) {
        val result = twoFactorByAuthyRegisterRepository.register(phone, code)
        if (result is TwoFactorByAuthyRegisterRepository.AuthyRegisterResult.AuthySuccessResult)
            callback.onRegistered(result.authyId)
        else
            handleState(result)
    }

}
