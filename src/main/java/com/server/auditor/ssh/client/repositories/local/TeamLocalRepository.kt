package com.server.auditor.ssh.client.repositories.local

import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Keeps on the device the team the account has created. */
class TeamLocalRepository(
    private val dispatcher: CoroutineDispatcher,
    private val appSettings: AppSettings
) {
    suspend fun saveTeam(teamId: Long) = withContext(dispatcher) {
        appSettings.setTeamId(teamId)
        appSettings.setTeamOwner(true)
    }
}
