/*
 * Screen based on InviteColleaguesAbstract that shows "done" on the continue button and sends its
 * clicks and copied-link events to the presenter. Both closeScreen and finishFlow end by finishing
 * the host activity. UI work is wrapped in launchWhenStarted, which suspends until the lifecycle
 * reaches STARTED.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresInviteColleaguesPresenter
import moxy.ktx.moxyPresenter

class TeamTrialExpiresInviteColleagues: InviteColleaguesAbstract(), TeamTrialExpiresView {

    private val flowPresenter by moxyPresenter { TeamTrialExpiresInviteColleaguesPresenter() }

    override fun initView() {
        // Base setup runs first, then the subclass relabels the button.
        super.initView()
        lifecycleScope.launchWhenStarted {
            updateContinueButtonLabel(getString(R.string.done))
        }
    }

    override fun setupSubclassViews() {
        lifecycleScope.launchWhenStarted {
            (view?.findViewById<View>(R.id.continue_button) as TextView).setOnClickListener {
                onContinueButtonClicked(it)
            }
        }
    }

    private fun onContinueButtonClicked(view: View) {
        flowPresenter.onContinueButtonPressed()
    }

    /**
     * Closing uses the same path as finishing the flow.
     */
    override fun closeScreen() = finishFlow()

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }

    override fun onInvitationLinkCopied() {
        // If this arrives while stopped, the presenter call waits until the screen starts again.
        lifecycleScope.launchWhenStarted {
            flowPresenter.onCopyInvitationLinkButtonPressed()
        }
    }

}
