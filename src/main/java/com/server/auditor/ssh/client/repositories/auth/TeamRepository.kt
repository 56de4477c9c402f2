package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Team calls to the server, made with the account's API client on the given dispatcher. */
class TeamRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher,
    private val gson: Gson
)
