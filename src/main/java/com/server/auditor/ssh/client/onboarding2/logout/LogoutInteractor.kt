package com.server.auditor.ssh.client.onboarding2.logout

import com.server.auditor.ssh.client.repositories.session.SessionStore
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** Signs a session out on the server and reports the outcome to [callback]. */
class LogoutInteractor(
    private val sessionStore: SessionStore,
    private val callback: LogoutCallback
) {
    suspend fun logout(apiKey: ApiKey) {
        if (sessionStore.logout(apiKey)) callback.onLogoutSuccess() else callback.onLogoutFailed()
    }

    interface LogoutCallback {
        fun onLogoutSuccess()
        fun onLogoutFailed()
    }
}
