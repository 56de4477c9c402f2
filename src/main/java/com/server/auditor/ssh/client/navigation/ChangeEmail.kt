/*
 * Collects a new e-mail and the current password and hands them to ChangeEmailPresenter, which
 * answers through the CodeView methods here. Depending on that answer, the screen shows a progress
 * dialog, sets an error on the password field, shows a toast, opens the two-factor screen with
 * both values as arguments, or closes the flow with a result. The dialog is built in initView and
 * dismissed in onDestroyView. The field getters look up views on each use, so they work only while
 * the view exists.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.widget.EditText
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.CodeView
import com.server.auditor.ssh.client.navigation.totp.bindActionBar
import com.server.auditor.ssh.client.navigation.totp.closeFlow
import com.server.auditor.ssh.client.navigation.totp.hexPasswordBytes
import com.server.auditor.ssh.client.presenters.ChangeEmailPresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The new e-mail and the password that proves the change; the two-factor code follows if asked. */
class ChangeEmail : MvpAppCompatFragment(R.layout.change_email_layout), CodeView {

    private val presenter by moxyPresenter { ChangeEmailPresenter() }
    private var progressDialog: ProgressDialogBuilder? = null

    private val email get() = requireView().findViewById<EditText>(ViewIds.email_input_field)
    private val password get() = requireView().findViewById<EditText>(ViewIds.edit_text_password)

    override fun initView() {
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        bindActionBar(R.string.change_email_title) { presenter.onBackPressed() }
        // Each click passes the e-mail and password to the presenter before the confirm call, so
        // confirm acts on the values present at that click.
        requireView().findViewById<android.view.View>(ViewIds.confirm_button).setOnClickListener {
            presenter.onEmailEntered(email.text.toString().trim())
            presenter.onPasswordEntered(password.hexPasswordBytes())
            presenter.onConfirmButtonClicked()
        }
    }

    /** The account's current e-mail fills the field. */
    override fun showPhone(phone: String) {
        // Only an empty field is filled, so a later call does not overwrite what the user typed.
        if (email.text.isNullOrEmpty()) email.setText(phone)
    }

    override fun showInitialState() {
        requireView().findViewById<TextInputLayout>(ViewIds.password_input_layout).error = null
    }

    override fun showCodeError(codeError: String) {
        requireView().findViewById<TextInputLayout>(ViewIds.password_input_layout).error = codeError
    }

    override fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    /** The server asks for the two-factor code: the e-mail and the password go on to its screen. */
    override fun showCredentials(sudoCredentials: String, message: String) {
        // The keys "email" and "password" must match the ones ChangeEmailRequireTwoFactorCode
        // reads; that screen turns the password string back into UTF-8 bytes.
        findNavController().navigate(R.id.action_changeEmail_to_changeEmailRequireTwoFactorCode,
            bundleOf("email" to sudoCredentials, "password" to message))
    }

    override fun showProgressDialog() {
        progressDialog?.show(context)
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Closes the whole flow as cancelled rather than stepping back within it.
     */
    override fun navigateUp() = closeFlow(Activity.RESULT_CANCELED)

    override fun finishWithSuccess() {
        Toast.makeText(requireContext(), R.string.change_email_changed, Toast.LENGTH_LONG).show()
        closeFlow(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
