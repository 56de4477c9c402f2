/*
 * Registers a phone number for Authy codes on the server and reduces the reply or failure to one
 * result. The request runs on the network dispatcher. Only a successful reply that carries an
 * Authy id counts as success; anything else is read from the error body's code and detail.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.AuthyRegisterRequest
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorErrorModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.CancellationException

class TwoFactorByAuthyRegisterRepository(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class AuthyRegisterResult {
        data class AuthySuccessResult(val authyId: String) : AuthyRegisterResult()
        data class AuthyErrorResult(val message: String) : AuthyRegisterResult()
        data class AuthyNetworkErrorResult(val message: String) : AuthyRegisterResult()
        data class AuthyUnknownErrorResult(val message: String) : AuthyRegisterResult()
        object AuthyCodeRequiredResult : AuthyRegisterResult()
        object AuthyCancelledResult : AuthyRegisterResult()
    }

    /** Registers [phone] for Authy codes; [code] is the account's security token. */
    suspend fun register(phone: String, code: String): AuthyRegisterResult = try {
        val response = withContext(networkDispatcher) {
            apiClient.syncRestInterface().registerAuthy(AuthyRegisterRequest(phone, code))
        }
        val authyId = response.body()?.authyId
        // A 2xx reply without an id also lands in the else branch; it has no error body, so it
        // ends as AuthyUnknownErrorResult("HTTP 200").
        if (response.isSuccessful && authyId != null) {
            AuthyRegisterResult.AuthySuccessResult(authyId)
        } else {
            val error = Gson().fromJson(response.errorBody()?.string(), TwoFactorErrorModel::class.java)
            when {
                // A missing token and a rejected token both ask the caller for the token again;
                // they are checked before detail so their message is not shown.
                error?.code == TOKEN_REQUIRED || error?.code == INVALID_TOKEN -> AuthyRegisterResult.AuthyCodeRequiredResult
                error?.detail != null -> AuthyRegisterResult.AuthyErrorResult(error.detail)
                else -> AuthyRegisterResult.AuthyUnknownErrorResult("HTTP ${response.code()}")
            }
        }
    } catch (e: CancellationException) {
        // Must stay before the Exception catch, which would otherwise take this case too.
        AuthyRegisterResult.AuthyCancelledResult
    } catch (e: IOException) {
        // A connection failure keeps its message, or the exception's text when it has none.
        AuthyRegisterResult.AuthyNetworkErrorResult(e.message ?: e.toString())
    } catch (e: Exception) {
        // Other failures, including error bodies that are not JSON, also keep their message.
        AuthyRegisterResult.AuthyUnknownErrorResult(e.message ?: e.toString())
    }

    companion object {
        private const val TOKEN_REQUIRED = "token_required"
        private const val INVALID_TOKEN = "invalid_token"
    }
}
