package com.server.auditor.ssh.client.repositories.sharing

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiClient
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroup
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The team's shared data, as the choose-plan screen lists it. */
class TeamMembersRepository(
    private val apiClient: ApiClient,
    private val dispatcher: CoroutineDispatcher,
    private val cache: TeamMembersCache,
    private val gson: Gson
) {
    /** The groups this device keeps that are shared with the team. */
    suspend fun getSharedGroups(): List<SharedGroup> = withContext(dispatcher) {
        App.getInstance().groupDBAdapter.itemListWhichNotDeleted.filter { it.isShared }.map { SharedGroup(it) }
    }
}
