package com.server.auditor.ssh.client.models.teams

/** Team members handed from one sharing screen to the next. */
class TeamMemberItemList : ArrayList<TeamMemberItem>()
