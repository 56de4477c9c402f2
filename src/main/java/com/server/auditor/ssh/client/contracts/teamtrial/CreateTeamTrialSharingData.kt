package com.server.auditor.ssh.client.contracts.teamtrial

import java.io.Serializable

/**
 * What creating a team trial via sharing needs and how far it has got: the account to register
 * (its e-mail and encoded password), the team's name, the group to share (-1 for one to create
 * under [sharingGroupName]) and the step under way ([currentRequest], -1 before the first).
 */
data class CreateTeamTrialSharingData(
    val accountEmail: String,
    val encodedAccountPass: String,
    val teamName: String,
    val sharingType: String,
    var sharingGroupId: Long,
    val sharingGroupName: String,
    val isExistingGroupForHost: Boolean,
    var currentRequest: Int = -1
) : Serializable
