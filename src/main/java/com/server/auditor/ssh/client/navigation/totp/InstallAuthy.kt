/*
 * Asks the user to install Authy. The confirm button and the instructions link only report to the
 * presenter, built from the "token" argument. The presenter answers with navigateNext (carrying
 * the token for the phone-number screen), openInstructions or navigateBack.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.InstallAuthyView
import com.server.auditor.ssh.client.presenters.InstallAuthyPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Asks to install the Authy app before a phone is registered with it. */
class InstallAuthy : MvpAppCompatFragment(R.layout.install_authy_layout), InstallAuthyView {

    private val presenter by moxyPresenter { InstallAuthyPresenter(requireArguments().getString("token") ?: "") }

    override fun initView() {
        bindActionBar(R.string.install_authy_title) { presenter.onBackPressed() }
        requireView().findViewById<android.view.View>(ViewIds.confirm_button)
            .setOnClickListener { presenter.onApproveButtonClicked() }
        requireView().findViewById<android.view.View>(ViewIds.authy_instruction_link)
            .setOnClickListener { presenter.onInstructionsLinkClicked() }
    }

    override fun navigateNext(token: String) {
        findNavController().navigate(R.id.action_install_authy_to_enter_phone_number, bundleOf("token" to token))
    }

    override fun openInstructions() {
        // The instructions address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.install_authy_instructions_url))))
    }

    /**
     * When nothing is left to pop, the flow ends with RESULT_CANCELED.
     */
    override fun navigateBack() = navigateUpOrFinish(findNavController().popBackStack())
}
