/*
 * Fetches the current user's encrypted personal key set through the sync REST interface on the
 * network dispatcher and maps the outcome to a FetchKeySetResult. The HTTP status is never
 * compared with 404, so NotFound can only come from an IOException.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class FetchKeySetApiRepository
constructor(
    private val apiClientFactory: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class FetchKeySetResult {
        data class Success(val keySet: EncryptedPersonalKeySet) : FetchKeySetResult()

        object NotFound : FetchKeySetResult()
        object Error : FetchKeySetResult()
    }

    suspend fun fetchKeySet(): FetchKeySetResult {
        val restInterface = apiClientFactory.syncRestInterface()
            ?: return FetchKeySetResult.Error

        return try {
            val response = withContext(networkDispatcher) {
                restInterface.fetchMyEncryptedKeySet()
            }
            val encryptedKeySet = response.body()

            // Any unsuccessful status, 404 included, or a null body gives Error.
            if (response.isSuccessful && encryptedKeySet != null) {
                FetchKeySetResult.Success(encryptedKeySet)
            } else {
                FetchKeySetResult.Error
            }
        } catch (ioException: IOException) {
            // An IOException, such as a failed connection, is reported as NotFound, not Error.
            FetchKeySetResult.NotFound

        } catch (e: Exception) {
            FetchKeySetResult.Error
        }
    }

}
