/*
 * Sends a team invitation for an e-mail and role and reports through a callback instead of a
 * suspend result. Each call starts its own coroutine on the given dispatcher, so nothing ties it
 * to a caller's lifecycle. done runs on that dispatcher's thread, not the main thread.
 */
package com.server.auditor.ssh.client.repositories.team

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import java.io.IOException

/** Invites e-mails to the signed-in owner's team on the server. */
class ShareRepository(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    sealed class InviteResult {
        object Success : InviteResult()
        class Failed(val message: String) : InviteResult()
        object NetworkError : InviteResult()
    }

    /** Sends the invite on the dispatcher and hands the result to [done] there. */
    fun invite(email: String, role: String, done: (InviteResult) -> Unit) {
        CoroutineScope(dispatcher).launch {
            done(
                try {
                    // The request body is {"email": email, "role": role}.
                    val body = JsonObject()
                    body.addProperty("email", email)
                    body.addProperty("role", role)
                    val response = apiClient.syncRestInterface().inviteTeamMember(body)
                    // Failed carries the raw error body text, or an empty string when there is
                    // none.
                    if (response.isSuccessful) InviteResult.Success
                    else InviteResult.Failed(response.errorBody()?.string().orEmpty())
                } catch (e: IOException) {
                    // Only I/O failures map here; other exceptions are not passed to done.
                    InviteResult.NetworkError
                }
            )
        }
    }
}
