/*
 * Runs the login call on the network dispatcher and maps its outcome to a LoginResult. A
 * successful reply needs a body, and 429 maps to a fixed string resource. Bodies of 400 and 401
 * replies go to refusal, which checks for a two-factor error, then minimal_version, then detail,
 * in that order. Every other status keeps the HTTP reason phrase. Network and other exceptions are
 * wrapped, while cancellation is rethrown.
 */
package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The REST login: sends the e-mail, the password hash and any code, and sorts the reply into a
 * LoginResult.
 */
class CredentialsRepository(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val gson: Gson
) {

    suspend fun login(model: UserAuthModel): LoginResult = try {
        val response = withContext(networkDispatcher) {
            restApiClientFactory.syncRestInterface().login(model)
        }
        val body = response.body()
        when {
            response.isSuccessful && body != null -> LoginResult.LoginSuccess(body)
            // A 2xx reply with an empty body is UnexpectedLoginError, not a success.
            response.isSuccessful -> LoginResult.UnexpectedLoginError
            // Here the code field of HttpLoginError holds a string resource id rather than the
            // HTTP status.
            response.code() == 429 -> LoginResult.HttpLoginError(R.string.login_blocked_too_many_attempts)
            response.code() == 400 || response.code() == 401 -> refusal(response.errorBody()?.string())
            else -> LoginResult.InternalLoginError(response.message())
        }
    } catch (e: IOException) {
        LoginResult.NetworkLoginError(e)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        LoginResult.ExceptionLoginError(e)
    }

    /** A refused login names the two-factor code, the app version, or carries the server's text. */
    private fun refusal(text: String?): LoginResult {
        // A missing or empty body gives UnexpectedLoginError at once; a body that is not valid
        // JSON throws, and login turns that into ExceptionLoginError.
        val error = text?.let { gson.fromJson(it, JsonObject::class.java) } ?: return LoginResult.UnexpectedLoginError
        val twoFactor = gson.fromJson(error, AuthyTokenErrorModel::class.java)
        return when {
            // The two-factor check comes first, so a body that also carries minimal_version or
            // detail is still a two-factor error.
            twoFactor.isTwoFactorError -> LoginResult.AuthyLoginError(twoFactor)
            error.has("minimal_version") -> LoginResult.MinimalVersionLoginError(gson.fromJson(error, MinimalVersionErrorModel::class.java))
            // A detail that is JSON null or not a string throws here and ends as
            // ExceptionLoginError.
            error.has("detail") -> LoginResult.ServerLoginError(error.get("detail").asString)
            else -> LoginResult.UnexpectedLoginError
        }
    }

    sealed class LoginResult {
        data class LoginSuccess(val authResponse: AuthResponseModel) : LoginResult()
        data class AuthyLoginError(val errorModel: AuthyTokenErrorModel) : LoginResult()
        data class MinimalVersionLoginError(val errorModel: MinimalVersionErrorModel) : LoginResult()
        data class NetworkLoginError(val exception: Exception) : LoginResult()
        data class ServerLoginError(val message: String) : LoginResult()
        data class ExceptionLoginError(val exception: Exception) : LoginResult()
        object UnexpectedLoginError : LoginResult()
        data class HttpLoginError(val code: Int?) : LoginResult()
        data class InternalLoginError(val message: String) : LoginResult()
    }
}
