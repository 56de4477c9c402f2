package com.server.auditor.ssh.client.models.teams

/** A member of the user's team, as the team members list gives it. */
data class TeamMember(val id: Long, val email: String)
