package com.server.auditor.ssh.client.app.repositories

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher

/** Sync calls to the server whose error bodies are read with gson. */
class ApiSyncRepository(val apiClient: ApiClient, val dispatcher: ExecutorCoroutineDispatcher, val gson: Gson)
