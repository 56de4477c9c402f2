/*
 * Posts the address on the network dispatcher and reduces the reply to a ResetPasswordResult:
 * success, a failure carrying one readable message, or the exception for network and other errors.
 * Cancellation is rethrown so the caller's coroutine still stops.
 */
package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.user.ResetPasswordRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server to e-mail a password reset link.
 */
class ApiTokenRepository(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {

    suspend fun resetPassword(email: String): ResetPasswordResult = try {
        val response = withContext(networkDispatcher) {
            restApiClientFactory.syncRestInterface().resetPassword(ResetPasswordRequest(email))
        }
        if (response.isSuccessful) {
            ResetPasswordResult.Success
        } else {
            // A 400 names the field at fault with a list of messages; the first one is shown.
            val error = response.errorBody()?.string()?.let { Gson().fromJson(it, JsonObject::class.java) }
            // Only the first field of the error object is read: {"email": ["a", "b"]} gives "a", a
            // plain string value is used as it is, and an empty array gives null. A nested object
            // value throws and ends as Error.
            val message = error?.entrySet()?.firstOrNull()?.value?.let {
                if (it.isJsonArray) it.asJsonArray.firstOrNull()?.asString else it.asString
            }
            // When the body yields no message, the HTTP reason phrase is used instead.
            ResetPasswordResult.Failed(message ?: response.message())
        }
    } catch (e: IOException) {
        ResetPasswordResult.NetworkError(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ResetPasswordResult.Error(e)
    }

    sealed class ResetPasswordResult {
        object Success : ResetPasswordResult()
        data class Failed(val message: String) : ResetPasswordResult()
        data class NetworkError(val exception: Exception) : ResetPasswordResult()
        data class Error(val exception: Exception) : ResetPasswordResult()
    }
}
