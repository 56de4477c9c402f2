/*
 * Waits on the presenter that creates the team trial, then moves on to the error, offline or
 * invite screen. The presenter is built from the navigation arguments, and each outcome passes the
 * sharing data on, so the error screen can send it back here for another attempt.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialLoadingPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Shown while the account, the team and the shared group are set up; then where the presenter says. */
class CreateTeamTrialLoading : MvpAppCompatFragment(R.layout.create_team_trial_loading), CreateTeamTrialView {
    private val args: CreateTeamTrialLoadingArgs by navArgs()

    /**
     * moxyPresenter keeps one presenter across recreation, and the lambda reads args only when
     * that presenter is first made.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialLoadingPresenter(args.createTeamTrialSharingData)
    }

    override fun showResult(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        // launchWhenResumed holds the navigation until the fragment is resumed. An outcome that
        // arrives while the screen is in the background is acted on when the user returns, so a
        // stopped fragment is never navigated.
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialLoadingDirections.actionCreateTeamTrialLoadingToCreateTeamTrialError(createTeamTrialSharingData)
            )
        }
    }

    override fun showNetworkError(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialLoadingDirections.actionCreateTeamTrialLoadingToCreateTeamTrialOffline(createTeamTrialSharingData)
            )
        }
    }

    override fun showSharedGroup(groupId: Long) {
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialLoadingDirections.actionCreateTeamTrialLoadingToInviteColleagues(args.createTeamTrialSharingData)
            )
        }
    }
}
