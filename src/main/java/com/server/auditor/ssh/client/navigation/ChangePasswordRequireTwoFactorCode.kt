/*
 * Second step of the password change. It builds its presenter from the old and new password
 * strings that ChangePasswordFragment passed, forwards each edit of the two-factor code, and lets
 * the presenter enable confirm and report the outcome. Every error, including network and
 * throttling failures, is shown on the code field's layout; only showErrorSnackBar uses a toast.
 * navigateUp returns to the password screen, while success closes the flow.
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
import com.server.auditor.ssh.client.auth.ChangePasswordView2
import com.server.auditor.ssh.client.navigation.totp.bindActionBar
import com.server.auditor.ssh.client.navigation.totp.closeFlow
import com.server.auditor.ssh.client.presenters.ChangePasswordRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The two-factor code that the password change asks for while two-factor is on. */
class ChangePasswordRequireTwoFactorCode : MvpAppCompatFragment(R.layout.totp_2fa_enter_code_layout), ChangePasswordView2 {

    private val presenter by moxyPresenter {
        val args = requireArguments()
        // Missing arguments become empty strings, and toByteArray encodes each one as UTF-8 before
        // the presenter receives it.
        ChangePasswordRequireTwoFactorCodePresenter((args.getString("oldPassword") ?: "").toByteArray(),
            (args.getString("newPassword") ?: "").toByteArray())
    }
    private var progressDialog: ProgressDialogBuilder? = null

    override fun initView() {
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        bindActionBar(R.string.change_password_title) { presenter.onBackPressed() }
        requireView().findViewById<EditText>(ViewIds.totp_2fa_code_input_field).doAfterTextChanged {
            // Any edit clears the shown error before the new code goes to the presenter, so an
            // error lasts until the next change.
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

    override fun updateConfirmButtonEnabling(enabled: Boolean) {
        // The presenter sets whether confirm can be pressed. The click carries no code, since the
        // presenter already has it from each edit.
        requireView().findViewById<android.view.View>(ViewIds.confirm_button).isEnabled = enabled
    }

    override fun showErrorMessage(message: String) {
        requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = message
    }

    override fun showEmptyTokenError() = showErrorMessage(getString(R.string.required_field))

    /**
     * A bad request is shown as a wrong old password.
     */
    override fun showBadRequestError() = showErrorMessage(getString(R.string.change_password_incorrect_old_password))

    override fun showNetworkError() = showErrorMessage(getString(R.string.login_registration_network_error))

    override fun showUnexpectedError() = showErrorMessage(getString(R.string.login_registration_unexpected_error))

    override fun showChangePasswordError() = showErrorMessage(getString(R.string.change_password_error))

    override fun showChangePasswordBlocked() = showErrorMessage(getString(R.string.change_password_blocked))

    override fun showThrottlingError(value: Int) =
        showErrorMessage(getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, value.formatAsMmSs()))

    override fun showErrorSnackBar(value: String) = Toast.makeText(requireContext(), value, Toast.LENGTH_LONG).show()

    override fun navigateUp() {
        // Returns to ChangePasswordFragment within the navigation graph rather than closing the
        // flow.
        findNavController().navigateUp()
    }

    override fun finishWithSuccess() {
        Toast.makeText(requireContext(), R.string.change_password_changed, Toast.LENGTH_LONG).show()
        // Only success ends the flow from this screen, with RESULT_OK.
        closeFlow(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        // Dismissing here keeps a shown dialog from outliving the view.
        super.onDestroyView()
    }
}
