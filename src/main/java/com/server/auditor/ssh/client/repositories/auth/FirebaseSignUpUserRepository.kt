/*
 * Registers a new user through the sync REST interface and turns the outcome into a SignUpResult.
 * signUpUser builds a FirebaseUserModel and runs the request on the injected network dispatcher.
 * Any 2xx response returns Success, and other responses go to parseFailure, which reads the error
 * body or the Retry-After header. An IOException becomes NetworkError, cancellation is rethrown,
 * and any other exception is wrapped in Error.
 */
package com.server.auditor.ssh.client.repositories.auth

import android.text.TextUtils
import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.sso.FirebaseBadRequestModel
import com.server.auditor.ssh.client.synchronization.api.models.sso.FirebaseUserModel
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

class FirebaseSignUpUserRepository(private val apiClientFactory: ApiClient,
                                   private val networkDispatcher: CoroutineDispatcher,
                                   private val jsonConverter: Gson) {

    companion object {
        private const val HTTP_BAD_REQUEST = 400
        private const val HTTP_TOO_MANY_REQUESTS = 429
    }

    /**
     * A closed set of outcomes, so callers can handle every case exhaustively in a when.
     */
    sealed class SignUpResult {
        object Success : SignUpResult()
        object NetworkError : SignUpResult()
        object Unspecified : SignUpResult()

        data class Failed(val message: String) : SignUpResult()
        data class ThrottledError(val seconds: Int) : SignUpResult()
        data class Error(val exception: Exception): SignUpResult()
    }

    /**
     * Only status 400 and 429 give a specific result; any other code, such as 500, becomes
     * Unspecified.
     */
    private fun parseFailure(code: Int, headers: Headers, errorBody: ResponseBody?): SignUpResult {
        return when (code) {
            HTTP_BAD_REQUEST -> {
                // string() consumes the body, so it can be read only once here; a missing body
                // gives an empty string, which Gson parses to null, giving Unspecified.
                val errorString = errorBody?.string() ?: ""
                val errorModel = jsonConverter.fromJson(errorString, FirebaseBadRequestModel::class.java)
                if (errorModel != null)
                    // A parsed model with no errorMessage falls back to a fixed message instead of
                    // Unspecified.
                    SignUpResult.Failed(errorModel.errorMessage ?: "Invalid ID Token")
                else
                    SignUpResult.Unspecified
            }
            HTTP_TOO_MANY_REQUESTS -> {
                // Retry-After may be given as whole or fractional seconds
                val retry = headers["Retry-After"]
                when {
                    retry.isNullOrEmpty() -> SignUpResult.Unspecified
                    // For example, "30" passes isDigitsOnly and gives 30, while "1.5" fails it and
                    // is truncated to 1. Digits that overflow Int, or text that is not a number,
                    // give 0.
                    TextUtils.isDigitsOnly(retry) ->
                        SignUpResult.ThrottledError(retry.toIntOrNull() ?: 0)
                    else ->
                        SignUpResult.ThrottledError(retry.toFloatOrNull()?.toInt() ?: 0)
                }
            } else -> SignUpResult.Unspecified
        }
    }

    suspend fun signUpUser(email: String, password: String, agreedWithPP: Boolean): SignUpResult {
        val firebaseUser = FirebaseUserModel(email, password, agreedWithPP)
        val api = apiClientFactory.syncRestInterface()
        return try {
            // Only the network call moves to networkDispatcher; the result mapping below runs back
            // on the caller's context.
            val response = withContext(networkDispatcher) {
                api.firebaseSignUpUser(firebaseUser)
            }
            when {
                response.isSuccessful -> SignUpResult.Success
                else -> parseFailure(response.code(), response.headers(), response.errorBody())
            }
        } catch (ie: IOException) {
            SignUpResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SignUpResult.Error(e)
        }
    }
}
