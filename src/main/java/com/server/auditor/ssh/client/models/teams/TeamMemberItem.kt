package com.server.auditor.ssh.client.models.teams

import java.io.Serializable

/** A member of the team or an e-mail invited to it, as the team's member list gives it. */
data class TeamMemberItem(val id: Long, val email: String, val status: String) : Serializable {
    fun isAccessGranted(): Boolean = status == STATUS_ACTIVE

    fun isPendingInvite(): Boolean = status == STATUS_PENDING

    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_PENDING = "pending"
    }
}
