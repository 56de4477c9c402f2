/*
 * Hand-written navigation arguments and directions for the create-team-trial steps. Each step
 * except the one to the success screen carries one CreateTeamTrialSharingData under a single
 * bundle key: SharingDataDirections writes it and sharingDataOf reads it back, so the loading,
 * error and invite screens pass the same data along. The step to the success screen carries only
 * the group id, as a Long.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData

private const val SHARING_DATA = "createTeamTrialSharingData"

/**
 * A bundle without the key gives null, and the as cast to a non-null type then throws. Every
 * screen built from these args must therefore be reached through one of the directions below.
 */
private fun sharingDataOf(bundle: Bundle) = bundle.getSerializable(SHARING_DATA) as CreateTeamTrialSharingData

/** The navigation to a create-team-trial step that goes on with the sharing data. */
private class SharingDataDirections(private val id: Int, private val data: CreateTeamTrialSharingData) : NavDirections {
    override fun getActionId(): Int = id
    override fun getArguments(): Bundle = bundleOf(SHARING_DATA to data)
}

/** Arguments of the loading screen that runs the steps of creating the team trial. */
class CreateTeamTrialLoadingArgs(val createTeamTrialSharingData: CreateTeamTrialSharingData) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CreateTeamTrialLoadingArgs(sharingDataOf(bundle))
    }
}

object CreateTeamTrialLoadingDirections {
    fun actionCreateTeamTrialLoadingToCreateTeamTrialError(data: CreateTeamTrialSharingData): NavDirections =
        SharingDataDirections(R.id.action_createTeamTrialLoading_to_createTeamTrialError, data)

    fun actionCreateTeamTrialLoadingToCreateTeamTrialOffline(data: CreateTeamTrialSharingData): NavDirections =
        SharingDataDirections(R.id.action_createTeamTrialLoading_to_createTeamTrialOffline, data)

    fun actionCreateTeamTrialLoadingToInviteColleagues(data: CreateTeamTrialSharingData): NavDirections =
        SharingDataDirections(R.id.action_createTeamTrialLoading_to_inviteColleagues, data)
}

class CreateTeamTrialErrorArgs(val createTeamTrialSharingData: CreateTeamTrialSharingData) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CreateTeamTrialErrorArgs(sharingDataOf(bundle))
    }
}

object CreateTeamTrialErrorDirections {
    /**
     * This is the way back from the error screen to loading, and it carries the same data so the
     * attempt can run again.
     */
    fun actionCreateTeamTrialErrorToCreateTeamTrialLoading(data: CreateTeamTrialSharingData): NavDirections =
        SharingDataDirections(R.id.action_createTeamTrialError_to_createTeamTrialLoading, data)
}

class CreateTeamTrialInviteColleaguesArgs(val createTeamTrialSharingData: CreateTeamTrialSharingData) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CreateTeamTrialInviteColleaguesArgs(sharingDataOf(bundle))
    }
}

object CreateTeamTrialInviteColleaguesDirections {
    fun actionInviteColleaguesToCreateTeamTrialSuccess(sharingGroupId: Long): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_inviteColleagues_to_createTeamTrialSuccess
        // CreateTeamTrialSuccess reads this key with -1 as its default.
        override fun getArguments(): Bundle = bundleOf("sharingGroupId" to sharingGroupId)
    }
}

object CreateTeamTrialCompanyDetailsDirections {
    fun actionCreateTeamTrialCompanyDetailsToCreateTeamTrialLoading(data: CreateTeamTrialSharingData): NavDirections =
        SharingDataDirections(R.id.action_createTeamTrialCompanyDetails_to_createTeamTrialLoading, data)
}
