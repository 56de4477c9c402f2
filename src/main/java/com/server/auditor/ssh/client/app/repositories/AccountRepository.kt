package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Account calls to the server, made with the account's API client on the given dispatcher. */
class AccountRepository(val apiClient: ApiClient, val dispatcher: ExecutorCoroutineDispatcher)
