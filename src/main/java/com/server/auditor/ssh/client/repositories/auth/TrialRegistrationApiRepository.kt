/*
 * Posts a trial-user registration to the sync REST API on the injected network dispatcher and
 * reports the outcome as a sealed result instead of throwing. A 2xx response gives Success. A 400
 * whose error body parses as TrialRegistrationBadRequest gives Failed with that body. Any other
 * non-success response gives Unsuccessful. I/O failures become NetworkError, parse and other
 * exceptions become Error, and coroutine cancellation is rethrown.
 */
package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.TrialRegistrationBadRequest
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

class TrialRegistrationApiRepository(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {

    suspend fun trialRegistration(trial: UserTrial): TrialRegistrationResult {
        // This runs before the try block, so any exception from the factory reaches the caller
        // instead of becoming Error.
        val syncRestInterface: SyncRestInterface = restApiClientFactory.syncRestInterface()
        try {
            val response: Response<Void> = withContext(networkDispatcher) {
                syncRestInterface.postTrialUser(trial)
            }
            val errorCode = response.code()
            return if (response.isSuccessful) {
                TrialRegistrationResult.Success
            } else {
                // The body is read outside networkDispatcher, on the caller's context, and an
                // IOException while reading it still ends as NetworkError.
                val errorJson = response.errorBody()?.string()
                if (errorCode == HTTP_BAD_REQUEST && errorJson != null) {
                    val badRequest: TrialRegistrationBadRequest? =
                        jsonConverter.fromJson(errorJson, TrialRegistrationBadRequest::class.java)
                    // Gson returns null for empty JSON input, so an empty 400 body ends as
                    // Unsuccessful.
                    return if (badRequest != null) {
                        TrialRegistrationResult.Failed(badRequest)
                    } else {
                        TrialRegistrationResult.Unsuccessful
                    }
                } else TrialRegistrationResult.Unsuccessful
            }
        } catch (ioException: IOException) {
            return TrialRegistrationResult.NetworkError(ioException)
        } catch (jsonParseException: JsonParseException) {
            return TrialRegistrationResult.Error(jsonParseException)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return TrialRegistrationResult.Error(e)
        }
    }

    sealed class TrialRegistrationResult {
        data class Failed(val badRequest: TrialRegistrationBadRequest) : TrialRegistrationResult()

        data class Error(val exception: Exception) : TrialRegistrationResult()

        data class NetworkError(val exception: Exception) : TrialRegistrationResult()

        object Success : TrialRegistrationResult()

        object Unsuccessful : TrialRegistrationResult()
    }

    companion object {
        private const val HTTP_BAD_REQUEST = 400
    }
}
