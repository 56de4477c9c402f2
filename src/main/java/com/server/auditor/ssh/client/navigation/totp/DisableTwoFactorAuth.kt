/*
 * Takes the current two-factor code and lets the presenter, built from the "token" argument, turn
 * two-factor off. Each edit clears the shown error and passes the text on. The presenter then
 * drives the confirm button's state, the progress dialog and which error appears. An expired token
 * offers a restart from the password screen or an exit, and success closes the flow with the
 * two-factor-disabled result code.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.AlertDialog
import android.app.Activity
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.TokenFlowView
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.presenters.totp.DisableTwoFactorAuthPresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The current two-factor code turns two-factor authentication off. */
class DisableTwoFactorAuth : MvpAppCompatFragment(R.layout.totp_2fa_enter_code_layout), TokenFlowView {

    private val presenter by moxyPresenter {
        DisableTwoFactorAuthPresenter(requireArguments().getString("token") ?: "")
    }
    private var progressDialog: ProgressDialogBuilder? = null

    override fun initView() {
        // The dialog is created only once the view exists; until then the show and hide calls
        // below do nothing.
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        bindActionBar(R.string.disable_two_factor_title) { presenter.onBackPressed() }
        requireView().findViewById<EditText>(ViewIds.totp_2fa_code_input_field).doAfterTextChanged {
            // Clearing first means an old error never stays under a code the user has since
            // changed.
            showAuthyTokenError("")
            presenter.onTwoFactorCodeEntered(it.toString())
        }
        requireView().findViewById<android.view.View>(ViewIds.confirm_button)
            .setOnClickListener { presenter.onConfirmButtonClicked() }
    }

    /** A new security token is had from the password screen. */
    override fun restartFlow() {
        // Because inclusive is false, the password screen stays and becomes the top destination;
        // every screen above it, this one included, is removed.
        findNavController().popBackStack(R.id.enter_password, false)
    }

    override fun navigateUp() = navigateUpOrFinish(findNavController().popBackStack())

    override fun showNetworkError() = showAuthyTokenError(getString(R.string.login_registration_network_error))

    override fun showUnexpectedError() = showAuthyTokenError(getString(R.string.login_registration_unexpected_error))

    override fun showSomethingWentWrongError() = showAuthyTokenError(getString(R.string.something_went_wrong_try_again_later))

    /**
     * The wait is shown in minutes and seconds through formatAsMmSs inside the throttling message.
     */
    override fun showThrottlingError(seconds: Int) = showAuthyTokenError(
        getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, seconds.formatAsMmSs()))

    override fun showAuthyTokenError(errorMessage: String) {
        requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error =
            errorMessage.ifEmpty { null }
    }

    override fun showExpiredTokenError() {
        // The dialog can't be cancelled, so it ends only through restart or cancel; cancel leaves
        // the flow with RESULT_CANCELED.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.two_factor_auth_expired_token_dialog_title)
            .setMessage(R.string.two_factor_auth_disabling_expired_token_dialog_description)
            .setPositiveButton(R.string.two_factor_auth_expired_token_dialog_restart_label) { _, _ ->
                presenter.onRestartFlowButtonClicked()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> closeFlow(Activity.RESULT_CANCELED) }
            .setCancelable(false)
            .show()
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

    /**
     * The distinct result code reaches the caller only when the flow fills its activity; otherwise
     * closeFlow just pops the back-stack entry.
     */
    override fun finishFlowWithSuccess() = closeFlow(RequireTwoFactorAuthActivity.resultCodeTwoFactorDisabled)

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes, so it does not outlive the screen that
        // showed it.
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
