package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The seats a paid team has for invitations, as the device keeps them. */
class InvitationLinkRepository(
    private val keyValueRepository: InsensitiveKeyValueRepository,
    private val dispatcher: CoroutineDispatcher
) {
    suspend fun getSeatsCount(): Int = withContext(dispatcher) {
        keyValueRepository.getInt(SEATS_KEY, 0)
    }

    companion object {
        const val SEATS_KEY = "team_seats_count"
    }
}
