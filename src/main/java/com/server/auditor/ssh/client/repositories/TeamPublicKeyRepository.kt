/*
 * Uploads a public key and maps the outcome onto a sealed result type. storePublicKey gets the
 * REST interface, sends the request body on the network dispatcher and passes any non-successful
 * response to mapErrorResponseToResult, which switches on the HTTP status code. For a 400
 * response, it parses the error body as JSON and keeps the first message listed under each of
 * three field names. storePublicKeyBlocking wraps the same call for callers outside coroutines.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

class TeamPublicKeyRepository(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: CoroutineDispatcher
) {

    companion object {
        private const val PUBLIC_KEY_FIELD = "public_key"
        private const val TEAM_FIELD = "team"
        private const val DEVICE_FIELD = "device"

        private const val BAD_REQUEST_ERROR_CODE = 400
        private const val UNAUTHORIZED_ERROR_CODE = 401
        private const val FORBIDDEN_ERROR_CODE = 403
    }

    sealed class StorePublicKeyResult {
        /**
         * Each property holds the first server message for that request field, or null when the
         * field had no message.
         */
        data class BadRequestError(
            val publicKey: String? = null,
            val team: String? = null,
            val device: String? = null
        ) : StorePublicKeyResult()
        object NetworkError : StorePublicKeyResult()
        object Unauthorized : StorePublicKeyResult()
        object Forbidden : StorePublicKeyResult()
        object Success : StorePublicKeyResult()
        object UnknownError : StorePublicKeyResult()
    }

    /**
     * Blocks the calling thread through runBlocking until the whole request and the mapping of its
     * result finish.
     */
    fun storePublicKeyBlocking(publicKey: String): StorePublicKeyResult {
        return runBlocking {
            storePublicKey(publicKey)
        }
    }

    suspend fun storePublicKey(publicKey: String): StorePublicKeyResult {
        // Without a REST interface, no request is sent and the result is UnknownError.
        val restApiV1 = restApiClientFactory.syncRestInterface() ?: return StorePublicKeyResult.UnknownError

        return try {
            val body = StorePublicKeyRequestBody(publicKey)
            val response = withContext(networkDispatcher) {
                restApiV1.storePublicKey(body)
            }
            if (response.isSuccessful) {
                StorePublicKeyResult.Success
            } else {
                mapErrorResponseToResult(response)
            }
        } catch (e: JSONException) {
            StorePublicKeyResult.UnknownError
        } catch (ioException: IOException) {
            StorePublicKeyResult.NetworkError
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            StorePublicKeyResult.UnknownError
        }
    }

    private fun mapErrorResponseToResult(errorResponse: Response<Void>): StorePublicKeyResult {
        // Any status other than 400, 401 or 403 maps to UnknownError; for example, 500 does.
        return when (errorResponse.code()) {
            UNAUTHORIZED_ERROR_CODE -> StorePublicKeyResult.Unauthorized
            FORBIDDEN_ERROR_CODE -> StorePublicKeyResult.Forbidden
            BAD_REQUEST_ERROR_CODE -> {
                // A null error body becomes an empty string, which JSONObject rejects with a
                // JSONException, so the caller returns UnknownError.
                val errorJson = JSONObject(errorResponse.errorBody()?.string() ?: "")

                // For example, {"public_key": ["invalid", "too short"]} yields "invalid", and an
                // absent key or an empty array yields null. A value that is not an array makes
                // getJSONArray throw.
                val publicKeyError = if (errorJson.has(PUBLIC_KEY_FIELD)) {
                    val jsonArray = errorJson.getJSONArray(PUBLIC_KEY_FIELD)

                    if (jsonArray.length() > 0)
                        jsonArray.getString(0) else null
                } else null

                val teamError = if (errorJson.has(TEAM_FIELD)) {
                    val jsonArray = errorJson.getJSONArray(TEAM_FIELD)

                    if (jsonArray.length() > 0)
                        jsonArray.getString(0) else null
                } else null
                val deviceError = if (errorJson.has(DEVICE_FIELD)) {
                    val jsonArray = errorJson.getJSONArray(DEVICE_FIELD)

                    if (jsonArray.length() > 0)
                        jsonArray.getString(0) else null
                } else null


                // Arguments are positional, in the order public key, team, device, which matches
                // the constructor's parameter order.
                StorePublicKeyResult.BadRequestError(
                    publicKeyError,
                    teamError,
                    deviceError
                )
            }
            else -> StorePublicKeyResult.UnknownError
        }
    }
}
