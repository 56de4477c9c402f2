/*
 * Fetches the team's shared groups from the repository and hands them to the callback, or reports
 * a load error instead.
 */
package com.server.auditor.ssh.client.interactors.groups

import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import com.server.auditor.ssh.client.repositories.sharing.TeamMembersRepository

/** Loads the groups shared with the team, which an expiring team trial would take away. */
class TrialExpiryTracker(
    private val teamMembersRepository: TeamMembersRepository,
    private val callback: TrialExpiryCallback
) {
    interface TrialExpiryCallback {
        fun showSharedGroups(sharedGroups: List<SharedGroup>)

        fun onLoadError()

        fun onSubscriptionExpired()
    }

    suspend fun fetchSharedGroups() {
        // Any exception from the fetch ends here with onLoadError, and showSharedGroups is then
        // not called.
        val groups = try {
            teamMembersRepository.getSharedGroups()
        } catch (e: Exception) {
            callback.onLoadError()
            return
        }
        callback.showSharedGroups(groups)
    }
}
