/*
 * Requests the team invitation link and maps the server's reply to a result. The whole call runs
 * on the background executor from the service locator.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ServiceLocator
import kotlinx.coroutines.withContext
import java.io.IOException

/** Asks the server for the team invitation link. */
class InvitationLinkService {

    sealed class InvitationLinkResult {
        class Success(val url: String) : InvitationLinkResult()
        class Failed(val message: String) : InvitationLinkResult()
        class Throttled(val seconds: Int) : InvitationLinkResult()
        object NetworkError : InvitationLinkResult()
        object UnknownError : InvitationLinkResult()
    }

    suspend fun obtainInvitationLink(): InvitationLinkResult = withContext(ServiceLocator.INSTANCE.backgroundExecutor) {
        try {
            val response = ServiceLocator.INSTANCE.apiKeyHolder.syncRestInterface().getTeamInvitationLink()
            val body = response.body()
            // Read once here because an error body can be consumed only once.
            val error = response.errorBody()?.string()
            when {
                response.isSuccessful && body?.has("url") == true -> InvitationLinkResult.Success(body.get("url").asString)
                // A 429 never passes the success branch. Retry-After "30" gives Throttled(30), and
                // a missing or non-numeric value gives 0.
                response.code() == 429 ->
                    InvitationLinkResult.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                // The text test only decides whether to parse. The server's detail string, as in
                // {"detail": "..."}, becomes the message.
                error != null && error.contains("\"detail\"") -> InvitationLinkResult.Failed(
                    ServiceLocator.INSTANCE.gson.fromJson(error, com.google.gson.JsonObject::class.java).get("detail").asString)
                else -> InvitationLinkResult.UnknownError
            }
        } catch (e: IOException) {
            // Also covers an I/O failure while reading the error body.
            InvitationLinkResult.NetworkError
        }
    }
}
