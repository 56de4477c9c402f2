/*
 * Entry screen of the required two-factor flow. Its two buttons only report to the presenter,
 * which is built from the "action" argument. When the presenter calls showSecondaryError, that
 * action is forwarded to the provider list, and navigateUp leaves the flow.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.SecondaryCodeView
import com.server.auditor.ssh.client.presenters.ConfigureTwoFactorAuthPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The intro shown when two-factor authentication is required: configure it, or leave. */
class ConfigureTwoFactorAuth : MvpAppCompatFragment(R.layout.configure_two_factor_auth_layout), SecondaryCodeView {

    private val presenter by moxyPresenter {
        ConfigureTwoFactorAuthPresenter(requireArguments().getString("action") ?: "")
    }

    override fun initView() {
        bindActionBar(R.string.configure_two_factor_auth_title) { presenter.onBackPressed() }
        requireView().findViewById<android.view.View>(ViewIds.configure_button)
            .setOnClickListener { presenter.onConfigureButtonClicked() }
        requireView().findViewById<android.view.View>(ViewIds.logout_button)
            .setOnClickListener { presenter.onLogoutButtonClicked() }
    }

    /** The presenter hands on the flow's action: the provider choice comes next. */
    override fun showSecondaryError(action: String) {
        findNavController().navigate(R.id.action_configure_two_factor_auth_to_chooseTwoFactorProvider,
            bundleOf("action" to action))
    }

    /**
     * This screen does not pop the navigation stack first, so back always closes the flow. It
     * either pops the hosting fragment's back-stack entry or finishes the activity with
     * RESULT_CANCELED.
     */
    override fun navigateUp() = closeFlow(Activity.RESULT_CANCELED)
}
