package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Session calls to the server, made with the account's API client on the given dispatcher. */
class SessionRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
)
