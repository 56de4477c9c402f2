package com.server.auditor.ssh.client.repositories.session

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Ends a session on the server. The session's key may not be the one the app holds yet (a login
 * that is turned back before its key is saved), so the request is signed with the given key.
 */
class SessionStore(
    private val apiKeyHolder: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    /** True when the server ended the session. */
    suspend fun logout(apiKey: ApiKey): Boolean = withContext(dispatcher) {
        try {
            ApiClient { apiKey }.syncRestInterface().logout().execute().isSuccessful
        } catch (e: IOException) {
            false
        }
    }
}
