/*
 * Shows a screen for entering a two-factor code, backed by a Moxy presenter built from the
 * navigation argument token. The fragment forwards each text change and each confirm tap to the
 * presenter. The presenter calls back through the AuthFlowView methods to show errors, toggle the
 * confirm button, show or hide progress, navigate, or finish the host activity. Nearly every
 * callback is wrapped in launchWhenResumed, so presenter calls that arrive while the fragment is
 * not resumed wait until it resumes. The current navigation destination decides whether the screen
 * runs in the configure flow, which changes the expired-token dialog and the success toast.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.AuthFlowView
import com.server.auditor.ssh.client.keyboard.KeyboardUtils
import com.server.auditor.ssh.client.presenters.totp.EnableTwoFactorAuthPresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class EnableTwoFactorAuth : MvpAppCompatFragment(R.layout.totp_2fa_enter_code_layout), AuthFlowView {

    /**
     * Read lazily, so the token is first taken when the presenter factory below runs.
     */
    private val args: EnableTwoFactorAuthArgs by navArgs()

    private val presenter: EnableTwoFactorAuthPresenter by moxyPresenter {
        EnableTwoFactorAuthPresenter(args.token)
    }

    /**
     * Assigned only inside initView's resumed block. Show and hide use it without a guard, so they
     * rely on initView having run first; onDestroy checks isInitialized instead.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * The result is set before finish() so the calling activity receives it.
     */
    private fun finishActivityWithResult(resultCode: Int) {
        lifecycleScope.launchWhenResumed {
            val fragmentActivity = requireActivity()
            fragmentActivity.setResult(resultCode)
            fragmentActivity.finish()
        }
    }

    private fun bindInputListeners() {
        // view!! needs the view to be created; this is reached only from initView's resumed block.
        val codeEditText = view!!.findViewById<TextView>(ViewIds.totp_2fa_code_input_field)
        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Any edit clears the current error, so a message about an earlier code does not stay
            // under new input.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                lifecycleScope.launchWhenResumed {
                    view!!.findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = null
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // A second watcher sends the whole current text after every change, including an empty
        // string when the field is cleared.
        codeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                presenter.onTwoFactorCodeEntered(editable.toString())
            }
        })
        val confirmButton = view!!.findViewById<MaterialButton>(ViewIds.confirm_button)
        confirmButton.setOnClickListener {
            presenter.onConfirmButtonClicked()
        }
    }

    /**
     * True only when the current destination id equals configure_two_factor_auth. The !! throws if
     * the controller has no current destination.
     */
    private fun checkConfigureFlow(): Boolean {
        return findNavController().currentDestination!!.id == R.id.configure_two_factor_auth
    }

    private fun focusAndShowKeyboard(view: View) {
        view.requestFocus()
        KeyboardUtils.showKeyboard(activity)
    }

    private fun setupActionBar() {
        val phrase = getString(R.string.totp_2fa_enter_code_title)
        val actionBarTitle = view!!.findViewById<AppCompatTextView>(ViewIds.action_bar_title)
        actionBarTitle.text = phrase
        val backButton = view!!.findViewById<AppCompatImageView>(ViewIds.action_bar_back_button)
        backButton.setOnClickListener {
            presenter.onBackPressed()
        }
    }

    /**
     * popBackStack with inclusive=false removes only entries above the latest entry for the
     * current destination and keeps that entry.
     */
    override fun restartFlow() {
        lifecycleScope.launchWhenResumed {
            with(findNavController()) {
                val currentFragmentId = currentDestination!!.id
                popBackStack(currentFragmentId, false)
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            findNavController().navigateUp()
        }
    }

    /**
     * The action bar and listeners are bound first, then the progress builder is created, and
     * finally the code field gets focus with the keyboard shown.
     */
    override fun initView() {
        lifecycleScope.launchWhenResumed {
            setupActionBar()
            bindInputListeners()
            progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.please_waiting_dialog_title))
            val codeEditText = view!!.findViewById<TextView>(ViewIds.totp_2fa_code_input_field)
            focusAndShowKeyboard(codeEditText)
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenResumed {
            // The isShowing check stops repeated presenter calls from opening a second dialog over
            // the first.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    /**
     * Network and unexpected failures reuse the input field's error text rather than a separate
     * dialog.
     */
    override fun showNetworkError() {
        lifecycleScope.launchWhenResumed {
            showAuthyTokenError(getString(R.string.login_registration_network_error))
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenResumed {
            showAuthyTokenError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showAuthyTokenError(errorMessage: String) {
        lifecycleScope.launchWhenResumed {
            view!!.findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = errorMessage
        }
    }

    /**
     * throttlingTime is rendered by formatAsMmSs and placed into the string template, then shown
     * as a field error.
     */
    override fun showThrottlingError(throttlingTime: Int) {
        lifecycleScope.launchWhenResumed {
            showAuthyTokenError(
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    throttlingTime.formatAsMmSs()
                )
            )
        }
    }

    override fun showSomethingWentWrongError() {
        lifecycleScope.launchWhenResumed {
            showAuthyTokenError(getString(R.string.something_went_wrong_try_again_later))
        }
    }

    override fun updateConfirmButtonEnabling(enabled: Boolean) {
        lifecycleScope.launchWhenResumed {
            view!!.findViewById<MaterialButton>(ViewIds.confirm_button).isEnabled = enabled
        }
    }

    override fun showExpiredTokenError() {
        lifecycleScope.launchWhenResumed {
            // Both dialog buttons share this listener, which branches on which; any other value
            // does nothing.
            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        finishActivityWithResult(Activity.RESULT_CANCELED)
                        dialog.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        presenter.onRestartFlowButtonClicked()
                        dialog.dismiss()
                    }
                }
            }
            val alertDialogBuilder = AlertDialog.Builder(requireActivity())
                .setTitle(R.string.two_factor_auth_expired_token_dialog_title)
                .setMessage(R.string.two_factor_auth_enabling_expired_token_dialog_description)
                .setPositiveButton(R.string.two_factor_auth_expired_token_dialog_restart_label, onClickListener)
            // The Cancel button is added only outside the configure flow. In that flow, Restart is
            // the only button, and setCancelable(false) also blocks back-press and outside-tap
            // dismissal.
            if (!checkConfigureFlow()) {
                alertDialogBuilder.setNegativeButton(R.string.cancel, onClickListener)
            }
            alertDialogBuilder.setCancelable(false)
                .show()
        }
    }

    /**
     * finishActivityWithResult starts its own resumed coroutine. The toast is shown only in the
     * configure flow, using the context that is available at that moment.
     */
    override fun finishFlowWithSuccess() {
        lifecycleScope.launchWhenResumed {
            // result code reported to the calling activity on success
            finishActivityWithResult(611835)
            if (checkConfigureFlow()) {
                Toast.makeText(
                    context, R.string.force_two_factor_auth_successfully_configured, Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The isInitialized check matters because the fragment can be destroyed before initView's
     * deferred block has ever assigned the builder.
     */
    override fun onDestroy() {
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    /**
     * Hides the keyboard that focusAndShowKeyboard opened. The activity is checked for null
     * because the fragment may already be detached.
     */
    override fun onPause() {
        super.onPause()
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            KeyboardUtils.hideKeyboard(fragmentActivity, fragmentActivity.currentFocus)
        }
    }
}
