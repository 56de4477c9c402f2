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
    data class TeamItem(val id: Long, val name: String, val email: String, val status: String)

    private val members = MutableLiveData<List<TeamItem>>(emptyList())

    fun getMembers(): LiveData<List<TeamItem>> = members

    /** Publishes the members kept for the team; none when nothing is kept. */
    fun loadMembers(teamId: Long) {
        val json = String(keyValueStorage.getData(KEY_PREFIX + teamId, ByteArray(0)))
        members.postValue(if (json.isEmpty()) emptyList() else gson.fromJson(json, Array<TeamItem>::class.java).toList())
    }

    private companion object {
        const val KEY_PREFIX = "team_members_"
    }
}
