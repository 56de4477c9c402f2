package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Team group calls, made with the account's API client on the given dispatcher. */
class GroupLocalDataSource(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
)
