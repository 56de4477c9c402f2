/*
 * Asks the server for a security token. It builds an API client for the stored username and the
 * given key and sends the SHA-256 hex of the password bytes rather than the bytes themselves. It
 * then maps the HTTP status, or the exception thrown, to one Result case.
 */
package com.server.auditor.ssh.client.interactors.auth

import com.server.auditor.ssh.client.app.network.api.ApiClientFactory
import com.server.auditor.ssh.client.app.preferences.AuthPreferences
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/** Obtains a security token for the password (as hex bytes), signed with the given API key. */
class EmailApiService(
    private val apiClientFactory: ApiClientFactory,
    private val authPreferences: AuthPreferences
) {

    sealed class Result {
        data class Token(val token: String) : Result()
        object Failed : Result()
        object NetworkError : Result()
        object WrongPassphrase : Result()
        object Conflict : Result()
        object OutdatedApp : Result()
        object ServerError : Result()
        object Throttled : Result()
        object Unauthorized : Result()
        object Unknown : Result()
        data class UnexpectedFailure(val message: String) : Result()
    }

    suspend fun obtainSecurityToken(password: ByteArray, apiKey: String): Result = try {
        val response = apiClientFactory.create(authPreferences.username, apiKey).syncRestInterface()
            .fetchSecurityToken(SecurityTokenRequest(CryptoUtils.sha256HexOfBytes(password)))
        val token = response.body()?.token
        when (response.code()) {
            // A 200 or 201 without a token in the body is Failed; every 5xx is ServerError, and
            // any status not listed, such as 404, is Unknown.
            200, 201 -> if (token != null) Result.Token(token) else Result.Failed
            400 -> Result.WrongPassphrase
            401, 403 -> Result.Unauthorized
            409 -> Result.Conflict
            426 -> Result.OutdatedApp
            429 -> Result.Throttled
            in 500..599 -> Result.ServerError
            else -> Result.Unknown
        }
    } catch (e: IOException) {
        Result.NetworkError
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still cancels; otherwise the catch for
        // Exception below would turn it into UnexpectedFailure.
        throw e
    } catch (e: Exception) {
        Result.UnexpectedFailure(e.message ?: e.toString())
    }
}
