package com.server.auditor.ssh.client.repositories.auth

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.SASettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch

/** Account settings calls to the server, made with the account's API client on the given dispatcher. */
class SettingsRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    /** Sends the account's settings; an unreachable server leaves them as they were there. */
    fun putSettings(settings: SASettings) {
        CoroutineScope(dispatcher).launch {
            runCatching { apiClient.syncRestInterface().putSettings(settings).execute() }
        }
    }
}
