/*
 * Posts the token as id_token on the network dispatcher and turns the reply into a DetectResult.
 * Success gives the action string and 429 gives a wait time. Anything else gives a failure
 * message, taken from the error's detail field or else from the HTTP reason phrase.
 */
package com.server.auditor.ssh.client.repositories.auth

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Asks the server what a single sign-on token leads to: signing in, linking, or signing up.
 */
class AuthRemoteSource(
    private val restApiClientFactory: ApiClient,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {

    suspend fun detectAction(token: String): DetectResult = try {
        val body = JsonObject().apply { addProperty("id_token", token) }
        val response = withContext(networkDispatcher) {
            restApiClientFactory.syncRestInterface().detectSsoAction(body)
        }
        val action = response.body()?.get("action")?.asString
        when {
            // A successful reply without an action string goes to the else branch; it has no error
            // body, so it is reported as Failed with the reason phrase.
            response.isSuccessful && action != null -> DetectResult.Action(action)
            // Retry-After "60" gives Throttled(60); a missing or non-numeric header gives 0.
            response.code() == 429 ->
                DetectResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            else -> {
                val error = response.errorBody()?.string()
                    ?.let { jsonConverter.fromJson(it, JsonObject::class.java) }
                DetectResult.Failed(error?.get("detail")?.asString ?: response.message())
            }
        }
    } catch (e: IOException) {
        // An IOException, such as a dropped connection, is reported as Cancelled rather than as an
        // error.
        DetectResult.Cancelled
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DetectResult.Error(e)
    }

    sealed class DetectResult {
        /** type is "sign-in", "link" or "sign-up". */
        data class Action(val type: String) : DetectResult()
        data class Throttled(val seconds: Int) : DetectResult()
        data class Failed(val message: String) : DetectResult()
        data class Error(val exception: Exception) : DetectResult()
        object Cancelled : DetectResult()
    }
}
