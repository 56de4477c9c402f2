package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** An e-mail invited to the team with its role, and how far the invite has got. */
data class TeamMemberInvite(val email: String, val role: String, val state: State) {
    enum class State { INVITING, INVITED, FAILED }
}
