/*
 * Turns the server's enable and disable two-factor calls into one result type, so callers match on
 * outcomes instead of HTTP codes and exceptions. Both public methods wrap their request in call.
 * call runs the request on the network dispatcher, reads the error body only on failure and maps
 * the status and error code to a result.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorAuthRequest
import com.server.auditor.ssh.client.synchronization.api.models.twofactor.TwoFactorErrorModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

class TwoFactorAuthRepository(
    private val apiClient: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class TwoFactorAuthResult {
        object SuccessResult : TwoFactorAuthResult()
        data class InvalidCodeResult(val message: String) : TwoFactorAuthResult()
        data class ServerErrorResult(val message: String) : TwoFactorAuthResult()
        data class NetworkErrorResult(val message: String) : TwoFactorAuthResult()
        data class RetryAfterResult(val seconds: Int) : TwoFactorAuthResult()
        object CodeRequiredResult : TwoFactorAuthResult()
        object UnknownErrorResult : TwoFactorAuthResult()
        object TimeoutResult : TwoFactorAuthResult()
        object ForbiddenResult : TwoFactorAuthResult()
    }

    /** [code] is the one-time code, [password] the account's security token. */
    suspend fun enableTwoFactorAuth(code: String, password: String) =
        call { apiClient.syncRestInterface().enableTwoFactorAuth(TwoFactorAuthRequest(code, password)) }

    suspend fun disableTwoFactorAuth(code: String, password: String) =
        call { apiClient.syncRestInterface().disableTwoFactorAuth(TwoFactorAuthRequest(code, password)) }

    private suspend fun call(request: suspend () -> Response<Void>): TwoFactorAuthResult = try {
        // Only the request itself moves to the network dispatcher.
        val response = withContext(networkDispatcher) { request() }
        val error = if (response.isSuccessful) null
            else Gson().fromJson(response.errorBody()?.string(), TwoFactorErrorModel::class.java)
        when {
            response.isSuccessful -> TwoFactorAuthResult.SuccessResult
            // The otp_required check must come before the plain 400 case, which would otherwise
            // take it.
            response.code() == 400 && error?.code == OTP_REQUIRED -> TwoFactorAuthResult.CodeRequiredResult
            response.code() == 400 -> TwoFactorAuthResult.InvalidCodeResult(error?.detail ?: "")
            response.code() == 401 || response.code() == 403 -> TwoFactorAuthResult.ForbiddenResult
            response.code() == 429 ->
                TwoFactorAuthResult.RetryAfterResult(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            // For example a 502 without detail gives ServerErrorResult("HTTP 502"), while codes
            // such as 404 fall through to UnknownErrorResult.
            response.code() >= 500 -> TwoFactorAuthResult.ServerErrorResult(error?.detail ?: "HTTP ${response.code()}")
            else -> TwoFactorAuthResult.UnknownErrorResult
        }
    } catch (e: SocketTimeoutException) {
        // Comes before IOException, which a socket timeout also is.
        TwoFactorAuthResult.TimeoutResult
    } catch (e: IOException) {
        TwoFactorAuthResult.NetworkErrorResult(e.message ?: e.toString())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the calling coroutine still stops, instead of being caught
        // below as an error.
        throw e
    } catch (e: Exception) {
        TwoFactorAuthResult.UnknownErrorResult
    }

    companion object {
        private const val OTP_REQUIRED = "otp_required"
    }
}
