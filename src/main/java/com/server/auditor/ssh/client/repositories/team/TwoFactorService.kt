package com.server.auditor.ssh.client.repositories.team

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.ApiClient
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/** Turns the team-wide two-factor requirement on or off on the server. */
class TwoFactorService(
    private val apiClient: ApiClient,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    /** True when the server kept the requirement as asked. */
    suspend fun setTwoFactorRequired(required: Boolean): Boolean = withContext(dispatcher) {
        try {
            val body = JsonObject()
            body.addProperty("two_factor_required", required)
            apiClient.syncRestInterface().setTeamTwoFactorRequired(body).isSuccessful
        } catch (e: IOException) {
            false
        }
    }
}
