/*
 * Second step of the e-mail change. It takes the e-mail and password from ChangeEmail as arguments
 * and sends each edit of the code to its presenter. The presenter decides when confirm is enabled
 * and reports back through progress, error and finish calls. Errors appear on the code field and
 * are cleared by the next edit. navigateUp steps back to ChangeEmail, while success closes the
 * whole flow.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.DialogView
import com.server.auditor.ssh.client.navigation.totp.bindActionBar
import com.server.auditor.ssh.client.navigation.totp.closeFlow
import com.server.auditor.ssh.client.presenters.ChangeEmailRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The two-factor code that the e-mail change asks for while two-factor is on. */
class ChangeEmailRequireTwoFactorCode : MvpAppCompatFragment(R.layout.totp_2fa_enter_code_layout), DialogView {

    private val presenter by moxyPresenter {
        val args = requireArguments()
        // A missing argument becomes an empty string, so the presenter is built even without
        // arguments; toByteArray encodes the password as UTF-8.
        ChangeEmailRequireTwoFactorCodePresenter(args.getString("email") ?: "",
            (args.getString("password") ?: "").toByteArray())
    }
    private var progressDialog: ProgressDialogBuilder? = null

    override fun initView() {
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        bindActionBar(R.string.change_email_two_factor_title) { presenter.onBackPressed() }
        requireView().findViewById<EditText>(ViewIds.totp_2fa_code_input_field).doAfterTextChanged {
            // Clearing first means an error stays visible only until the user changes the code.
            requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = null
            presenter.onTwoFactorCodeEntered(it.toString())
        }
        requireView().findViewById<android.view.View>(ViewIds.confirm_button)
            .setOnClickListener { presenter.onConfirmButtonClicked() }
    }

    override fun showProgressDialog() {
        progressDialog?.show(context)
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun updateConfirmButtonEnabling(isEnabled: Boolean) {
        requireView().findViewById<android.view.View>(ViewIds.confirm_button).isEnabled = isEnabled
    }

    override fun showErrorMessage(error: String) {
        requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = error
    }

    override fun navigateUp() {
        // Steps back to the e-mail screen inside the navigation graph instead of closing the flow
        // as ChangeEmail does.
        findNavController().navigateUp()
    }

    override fun finishWithSuccess() {
        Toast.makeText(requireContext(), R.string.change_email_changed, Toast.LENGTH_LONG).show()
        closeFlow(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        // Dismissed here so that a dialog still showing is not left attached to a destroyed view.
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
