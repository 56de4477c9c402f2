package com.server.auditor.ssh.client.repositories.auth

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Account settings calls to the server, made with the account's API client on the given dispatcher. */
class SettingsRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
)
