package com.server.auditor.ssh.client.app.repositories

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Server calls made with the account's API client on the given dispatcher; Gson reads their bodies. */
class IdentityHolder(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher,
    private val gson: Gson
)
