/*
 * Adds team trial steps to the shared invite colleagues screen. A second presenter, built from the
 * sharing data argument, gets the link copied and continue button events. It answers by opening
 * the success screen for a sharing group id. Every action waits for the created state, and
 * closeScreen does nothing here.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialInviteColleaguesView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialInviteColleaguesPresenter
import moxy.ktx.moxyPresenter

class CreateTeamTrialInviteColleagues : InviteColleaguesAbstract(), CreateTeamTrialInviteColleaguesView {
    private val args: CreateTeamTrialInviteColleaguesArgs by navArgs()

    private val flowPresenter by moxyPresenter {
        CreateTeamTrialInviteColleaguesPresenter(args.createTeamTrialSharingData)
    }

    /**
     * Forwards the base screen's copy event to the flow presenter once the fragment is created.
     */
    override fun onInvitationLinkCopied() {
        lifecycleScope.launchWhenCreated {
            flowPresenter.onInvitationLinkCopied()
        }
    }

    /**
     * The sharing group id becomes the success screen's navigation argument.
     */
    override fun navigateToSuccessScreen(sharingGroupId: Long) {
        lifecycleScope.launchWhenCreated {
            findNavController().navigate(
                CreateTeamTrialInviteColleaguesDirections.actionInviteColleaguesToCreateTeamTrialSuccess(
                    sharingGroupId
                )
            )
        }
    }

    override fun setupSubclassViews() {
        lifecycleScope.launchWhenCreated {
            (view?.findViewById<View>(ViewIds.continue_button) as TextView).setOnClickListener {
                flowPresenter.continueButtonOnClick()
            }
        }
    }

    override fun closeScreen() {
        // Intentionally empty.
    }
}
