/*
 * Sends the change request on the network dispatcher and maps the reply, its parsed error body or
 * a thrown exception onto one Result value. No exception reaches the caller except cancellation.
 */
package com.server.auditor.ssh.client.repositories.account

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Changes the account's e-mail (its username) with a security token and, when asked, a code. */
class EmailRepository(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        object Success : Result()
        data class ErrorMessage(val title: String?, val message: String?) : Result()
        object UnexpectedResponse : Result()
        data class Failure(val message: String) : Result()
        object UnexpectedFailure : Result()
        object NetworkError : Result()
    }

    suspend fun changeUsername(username: String, token: String, otpToken: String?): Result = try {
        val response = withContext(networkDispatcher) {
            apiClient.syncRestInterface().changeUsername(ChangeUsernameRequest(username, token, otpToken))
        }
        // The error body is parsed only for failed replies; a missing or empty body makes Gson
        // return null, which falls through to UnexpectedResponse.
        val error = if (response.isSuccessful) null
            else Gson().fromJson(response.errorBody()?.string(), AccountErrorModel::class.java)
        when {
            response.isSuccessful -> Result.Success
            // The server wants a two-factor code: the caller asks for it.
            error?.code == OTP_REQUIRED -> Result.Failure(error.message ?: "")
            // A parsed error with neither a title nor a message becomes UnexpectedResponse rather
            // than an empty ErrorMessage.
            error != null && (error.title != null || error.message != null) -> Result.ErrorMessage(error.title, error.message)
            else -> Result.UnexpectedResponse
        }
    } catch (e: IOException) {
        Result.NetworkError
    } catch (e: CancellationException) {
        // Rethrown before the catch-all so the coroutine still stops when its scope is cancelled.
        throw e
    } catch (e: Exception) {
        // Malformed JSON in the error body lands here, since Gson throws on it.
        Result.UnexpectedFailure
    }

    companion object {
        private const val OTP_REQUIRED = "otp_required"
    }
}
