package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Server calls made with the account's API client on the given dispatcher. */
class HostHolder(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
)
