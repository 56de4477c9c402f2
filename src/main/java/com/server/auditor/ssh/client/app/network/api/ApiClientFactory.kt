package com.server.auditor.ssh.client.app.network.api

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** An API client that signs its calls with the given account name and key. */
class ApiClientFactory {
    fun create(username: String?, key: String): ApiClient = ApiClient { ApiKey(username, key, null, null) }
}
