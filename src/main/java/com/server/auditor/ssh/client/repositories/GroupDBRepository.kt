/*
 * Groups are read from the local database, and each listed root group gets a recursive count of
 * its non-deleted hosts. Those lists can be sorted and filtered by title or limited to shared
 * groups. Reads run on ioDispatcher, and creating a group goes through the API adapter. Marking a
 * group shared updates the stored record in place.
 */
package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class GroupDBRepository(
    private val groupDBAdapter: GroupDBAdapter,
    private val groupApiAdapter: GroupApiAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Depth first, this adds the group's own non-deleted hosts to the totals of every child group.
     * For example, 2 hosts plus one child holding 3 gives 5.
     */
    private fun countNestedHosts(groupItemId: Long): Int {
        var result = hostsDBAdapter.getItemsCountWhichNotDeleted(groupItemId)
        val groups = groupDBAdapter.getItemsListByGroupId(groupItemId)
        for (group in groups) {
            result += countNestedHosts(group.idInDatabase)
        }
        return result
    }

    /**
     * The same instance is changed and returned, with its idInDatabase set to the id that postItem
     * returns.
     */
    fun createGroup(group: GroupDBModel): GroupDBModel {
        val createdGroupId: Long = groupApiAdapter.postItem(group)
        group.idInDatabase = createdGroupId
        return group
    }

    suspend fun listAvailableRootGroups(): List<GroupDBModel> {
        val availableRootGroups = withContext(ioDispatcher) {
            // Root groups are those with no parent, and onEach writes the count into the returned
            // models.
            groupDBAdapter.itemListWhichNotDeleted.filter { it.parentGroupId == null }.onEach {
                it.countAllNestedHosts = countNestedHosts(it.idInDatabase)
            }
        }
        return availableRootGroups
    }

    suspend fun listAvailableRootGroupsByTitle(title: String): List<GroupDBModel> {
        val listAvailableRootGroups = listAvailableRootGroups()
        // The list is sorted before filtering, so both paths return title order. The title match
        // is case-sensitive.
        val sortedData = listAvailableRootGroups.sortedWith(TitleComparator())
        if (title.isEmpty()) {
            return sortedData
        }
        return sortedData.filter { it.title.contains(title) }
    }

    suspend fun listAvailableSharedGroups(): List<GroupDBModel> {
        // Only root groups are checked, so shared subgroups are never returned.
        return listAvailableRootGroups().filter { it.isShared }
    }

    /** Marks the groups shared, to be sent at the next sync. */
    fun markGroupsShared(groupIds: LongArray) {
        for (id in groupIds) {
            // Ids with no stored group are skipped without error.
            val group = groupDBAdapter.getItemByLocalId(id) ?: continue
            group.isShared = true
            group.status = SyncableModel.STATUS_CHANGED
            // Each group is written on its own, on the caller's thread, not on ioDispatcher.
            groupDBAdapter.update(group)
        }
    }

    /** The stored groups with these ids, each with its nested host count. */
    suspend fun listGroupsByIds(groupIds: LongArray): List<GroupDBModel> = withContext(ioDispatcher) {
        val groups = ArrayList<GroupDBModel>()
        for (id in groupIds) {
            // The output follows the order of groupIds, so a repeated id yields a repeated entry.
            val group = groupDBAdapter.getItemByLocalId(id) ?: continue
            group.countAllNestedHosts = countNestedHosts(id)
            groups.add(group)
        }
        groups
    }

    class TitleComparator : Comparator<GroupDBModel> {
        override fun compare(o1: GroupDBModel, o2: GroupDBModel): Int {
            // Titles are compared in natural String order, so the sort is case-sensitive.
            return compareValues(o1.title, o2.title)
        }
    }
}
