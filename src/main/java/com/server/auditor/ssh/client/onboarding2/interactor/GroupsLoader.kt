/*
 * Reads the groups with the given ids and wraps each one as a SharedGroup for the listener.
 */
package com.server.auditor.ssh.client.onboarding2.interactor

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.repositories.GroupDBRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Loads the stored groups with the given ids, each with its nested host count. */
class GroupsLoader(
    private val groupDBRepository: GroupDBRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val listener: GroupsLoaderListener
) {
    suspend fun loadGroups(groupIds: LongArray) {
        // Only the database read moves to ioDispatcher; the listener is called after withContext
        // returns, on the calling coroutine's context.
        val groups = withContext(ioDispatcher) { groupDBRepository.listGroupsByIds(groupIds) }
        // The listener gets one SharedGroup per group, in the order the repository returned them.
        listener.onGroupResultList(groups.map { SharedGroup(it) })
    }

    interface GroupsLoaderListener {
        fun onGroupResultList(list: List<SharedGroup>)
    }
}
