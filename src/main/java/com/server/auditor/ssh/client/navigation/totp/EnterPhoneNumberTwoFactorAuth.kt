/*
 * Collects a phone number and has the presenter register it, then forwards the security token to
 * the code-entry screen. The token is read from the arguments on each use, so the presenter and
 * the next screen get the same value. Progress shows while the presenter checks, and network or
 * unexpected failures appear as the phone field's error text.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.EnterPhoneNumberTwoFactorAuthView
import com.server.auditor.ssh.client.presenters.EnterPhoneNumberTwoFactorAuthPresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** Registers a phone number with Authy; then the code from Authy enables two-factor. */
class EnterPhoneNumberTwoFactorAuth : MvpAppCompatFragment(R.layout.enter_phone_number_layout),
    EnterPhoneNumberTwoFactorAuthView {

    private val token get() = requireArguments().getString("token") ?: ""
    private val presenter by moxyPresenter { EnterPhoneNumberTwoFactorAuthPresenter(token) }
    private var progressDialog: ProgressDialogBuilder? = null

    override fun initView() {
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        bindActionBar(R.string.enter_phone_number_title) { presenter.onBackPressed() }
        requireView().findViewById<android.view.View>(ViewIds.confirm_button).setOnClickListener {
            // The number is read at the moment of the tap and handed over as typed; this screen
            // does no checking of its own.
            presenter.onConfirmButtonClicked(requireView().findViewById<EditText>(ViewIds.edit_text_phone).text.toString())
        }
    }

    override fun showCheckingProgress() {
        progressDialog?.show(context)
    }

    override fun hideCheckingProgress() {
        progressDialog?.dismiss()
    }

    override fun showPhoneRegistrationError(message: String) {
        // The error stays until another call replaces it; nothing here clears it when the text
        // changes.
        requireView().findViewById<TextInputLayout>(ViewIds.phone_number_input_layout).error = message
    }

    override fun showNetworkError() = showPhoneRegistrationError(getString(R.string.login_registration_network_error))

    override fun showUnexpectedError() = showPhoneRegistrationError(getString(R.string.login_registration_unexpected_error))

    override fun showEnterTokenScreen() {
        // Passes on the same token this screen received, not one from the presenter.
        findNavController().navigate(R.id.action_enter_phone_number_to_enter_token_number, bundleOf("token" to token))
    }

    override fun navigateUp() = navigateUpOrFinish(findNavController().popBackStack())

    override fun onDestroyView() {
        // The dialog is dismissed here so it does not outlive the view.
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
