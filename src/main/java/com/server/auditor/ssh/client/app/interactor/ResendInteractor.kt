package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.app.repositories.ApiSyncRepository
import com.server.auditor.ssh.client.repositories.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Has the server e-mail the code that enabling the new encryption takes, and counts down until
 * another one may be asked for.
 */
class ResendInteractor(
    private val callback: Callback,
    private val apiSyncRepository: ApiSyncRepository,
    private val syncRepository: SyncRepository
) {

    interface Callback {
        fun showLoadingState()
        fun showSuccessState()
        fun showRetryState()
        fun showCodeTimer(countDownSeconds: Int)
        fun showNetworkError()
        fun showNetworkErrorMessage(message: String)
        fun showErrorCount(errors: Int)
        fun clearErrors()
        fun clearCodeError()
        fun onRetryClick()
    }

    private var countdown: Job? = null
    private var invalidCodes = 0

    suspend fun resend(scope: CoroutineScope) {
        countdown?.cancel()
        callback.showLoadingState()
        when (syncRepository.requestNewCryptoCode()) {
            in 200..299 -> {
                callback.showSuccessState()
                countdown = scope.launch {
                    for (seconds in RESEND_SECONDS downTo 1) {
                        callback.showCodeTimer(seconds)
                        delay(1000)
                    }
                    callback.showRetryState()
                }
            }
            -1 -> callback.showNetworkError()
            else -> callback.showRetryState()
        }
    }

    /** The result of enabling with the code: 0 the code is wrong, 1 it has expired, else another failure. */
    fun notifyResult(result: Int) {
        when (result) {
            0 -> callback.showErrorCount(++invalidCodes)
            1 -> callback.showRetryState()
            else -> callback.clearErrors()
        }
    }

    private companion object {
        const val RESEND_SECONDS = 30
    }
}
