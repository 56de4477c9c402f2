package com.server.auditor.ssh.client.onboarding.group

import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupSyncRequest
import com.server.auditor.ssh.client.repositories.FullSyncWaiter
import com.server.auditor.ssh.client.repositories.GroupDBRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Shares groups with the team: marks them shared in the database, then uploads them by a full
 * sync; the callback hears whether the sync completed.
 */
class GroupSharingInteractor(
    private val hostGroupSyncRequest: HostGroupSyncRequest,
    private val groupDBRepository: GroupDBRepository,
    private val fullSyncWaiter: FullSyncWaiter,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: GroupSharingCallback
) {
    suspend fun shareGroups(groupIds: LongArray) {
        withContext(ioDispatcher) { groupDBRepository.markGroupsShared(groupIds) }
        when (fullSyncWaiter.awaitFullSyncResult()) {
            FullSyncWaiter.SyncResult.Completed.INSTANCE -> callback.onShared()
            // Another sync was running: the shared groups go with the next one.
            FullSyncWaiter.SyncResult.NotStarted.INSTANCE -> {
                hostGroupSyncRequest.sync()
                callback.onFailed()
            }
            else -> callback.onFailed()
        }
    }

    interface GroupSharingCallback {
        fun onShared()
        fun onFailed()
    }
}
