package com.server.auditor.ssh.client.onboarding2.interactors

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.repositories.GroupDBRepository

/**
 * Picks the screen that a tap on the team-trial header opens, from the team's groups and members:
 * 0 shares a first group (there is none yet), 2 shares one of the groups, 1 invites colleagues
 * once a group is shared, 3 manages the plan once colleagues have joined.
 */
class SyncPanelInteractor(
    private val keyValueStorage: KeyValueStorage,
    private val groupDBRepository: GroupDBRepository,
    private val listener: SyncPanelListener
) {
    interface SyncPanelListener {
        fun onScreenTypeReceived(screenType: Int)
    }

    suspend fun checkTeamTrialExpiresScreenType() {
        val screenType = when {
            groupDBRepository.listAvailableSharedGroups().isNotEmpty() ->
                if (membersCount() > 1) 3 else 1
            groupDBRepository.listAvailableRootGroups().isEmpty() -> 0
            else -> 2
        }
        listener.onScreenTypeReceived(screenType)
    }

    private fun membersCount(): Int =
        String(keyValueStorage.getData(MEMBERS_COUNT_KEY, ByteArray(0)), Charsets.UTF_8).toIntOrNull() ?: 0

    companion object {
        private const val MEMBERS_COUNT_KEY = "7465616D496E666F4D656D62657273436F756E74"
    }
}
