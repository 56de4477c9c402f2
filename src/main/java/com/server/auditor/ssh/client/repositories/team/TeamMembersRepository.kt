package com.server.auditor.ssh.client.repositories.team

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

/** The members of the user's team, as kept (JSON) in the secure store. */
class TeamMembersRepository(
    private val keyValueStorage: KeyValueStorage,
    private val gson: Gson
) {
    data class TeamItem(val id: Long, val name: String, val email: String, val status: String, val avatar: String? = null) {
        val isOnline: Boolean get() = status == STATUS_ONLINE
        val isPendingInvite: Boolean get() = status == STATUS_PENDING
    }

    private val members = MutableLiveData<List<TeamItem>>(emptyList())

    fun getMembers(): LiveData<List<TeamItem>> = members

    /** Publishes the members kept for the team; none when nothing is kept. */
    fun loadMembers(teamId: Long) {
        val json = String(keyValueStorage.getData(KEY_PREFIX + teamId, ByteArray(0)))
        members.postValue(if (json.isEmpty()) emptyList() else gson.fromJson(json, Array<TeamItem>::class.java).toList())
    }

    /** Keeps the team's members as the server listed them and publishes them. */
    fun saveMembers(teamId: Long, items: List<TeamItem>) {
        keyValueStorage.setData(KEY_PREFIX + teamId, gson.toJson(items).toByteArray())
        members.postValue(items)
    }

    companion object {
        private const val KEY_PREFIX = "team_members_"
        const val STATUS_ONLINE = "online"
        const val STATUS_PENDING = "pending"
    }
}
