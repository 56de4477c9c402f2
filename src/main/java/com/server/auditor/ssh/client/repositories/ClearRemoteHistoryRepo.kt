/*
 * Sends a request to clear the remote history and reduces the outcome to one of three results.
 * Callers get a result rather than an exception, except for cancellation.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class ClearRemoteHistoryRepo(
        private val apiClientFactory: ApiClient,
        private val networkDispatcher: CoroutineDispatcher
) {
    sealed class ClearRemoteHistoryResult {
        object Success : ClearRemoteHistoryResult()
        object NetworkError : ClearRemoteHistoryResult()
        object Failure : ClearRemoteHistoryResult()
    }

    suspend fun clearRemoteHistory(): ClearRemoteHistoryResult {
        // Without a sync REST interface, no request is sent and the call reports Failure.
        val restApiV1 = apiClientFactory.syncRestInterface() ?: return ClearRemoteHistoryResult.Failure
        return try {
            // The call runs on the injected network dispatcher. A non-2xx response becomes
            // Failure, while a thrown IOException becomes NetworkError.
            val response = withContext(networkDispatcher) { restApiV1.clearRemoteHistory() }
            if (response.isSuccessful) {
                ClearRemoteHistoryResult.Success
            } else {
                ClearRemoteHistoryResult.Failure
            }
        } catch (ioException: IOException) {
            ClearRemoteHistoryResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ClearRemoteHistoryResult.Failure
        }
    }
}
