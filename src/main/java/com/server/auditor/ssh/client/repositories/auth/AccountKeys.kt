/*
 * Posts the password hash on the network dispatcher and sorts the reply, by success and then by
 * HTTP status, into a SecurityTokenResult. The detail text of a failed reply is read from a
 * TwoFactorErrorModel. Network failures become NetworkError, any other exception becomes
 * UnexpectedError, and cancellation is passed on.
 */
package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Trades the hash of the account's password for a security token that account changes need. */
class AccountKeys(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher,
    private val gson: Gson
) {

    sealed class SecurityTokenResult {
        data class Token(val token: String) : SecurityTokenResult()
        data class Blocked(val message: String) : SecurityTokenResult()
        object Expired : SecurityTokenResult()
        object Invalid : SecurityTokenResult()
        data class Throttled(val seconds: Int) : SecurityTokenResult()
        object UnexpectedError : SecurityTokenResult()
        data class Failure(val message: String) : SecurityTokenResult()
        object NetworkError : SecurityTokenResult()
        data class Error(val title: String, val message: String) : SecurityTokenResult()
    }

    suspend fun fetchSecurityToken(passwordHash: String): SecurityTokenResult = try {
        val response = withContext(networkDispatcher) {
            apiClient.syncRestInterface().fetchSecurityToken(SecurityTokenRequest(passwordHash))
        }
        val token = response.body()?.token
        val error = if (response.isSuccessful) null
            else gson.fromJson(response.errorBody()?.string(), TwoFactorErrorModel::class.java)
        when {
            response.isSuccessful && token != null -> SecurityTokenResult.Token(token)
            // A successful reply whose body lacks a token is treated as Invalid.
            response.isSuccessful -> SecurityTokenResult.Invalid
            // A 400 keeps an empty title, and a missing detail gives an empty message.
            response.code() == 400 -> SecurityTokenResult.Error("", error?.detail ?: "")
            response.code() == 401 || response.code() == 403 -> SecurityTokenResult.Blocked(error?.detail ?: "")
            // Retry-After is read as whole seconds: "30" gives Throttled(30), while a missing
            // header or a date value gives Throttled(0).
            response.code() == 429 ->
                SecurityTokenResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            // Any status from 500 up counts here; a 502 with no detail gives Failure("HTTP 502").
            // Other codes, such as 404, fall to UnexpectedError.
            response.code() >= 500 -> SecurityTokenResult.Failure(error?.detail ?: "HTTP ${response.code()}")
            else -> SecurityTokenResult.UnexpectedError
        }
    } catch (e: IOException) {
        SecurityTokenResult.NetworkError
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SecurityTokenResult.UnexpectedError
    }
}
