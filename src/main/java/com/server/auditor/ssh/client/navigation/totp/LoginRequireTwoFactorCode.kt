/*
 * A login screen that asks for a two-factor code, built as a Moxy MVP fragment that shows the view
 * side of the AuthView2 contract. The presenter is built from the navigation arguments. It
 * receives text edits, confirm clicks and back presses, and answers through the overridden view
 * methods to show errors, show progress, toggle the confirm button or finish. A finished login
 * puts the response model into the previous back stack entry's saved state and pops this screen.
 * Each view method does its UI work in a coroutine started by lifecycleScope.launchWhenCreated,
 * and initView must run before the progress methods because it creates the dialog builder.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.auth.AuthView2
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.keyboard.KeyboardUtils
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class LoginRequireTwoFactorCode : MvpAppCompatFragment(R.layout.totp_2fa_enter_code_layout), AuthView2 {

    private val args: LoginRequireTwoFactorCodeArgs by navArgs()
    /**
     * The factory lambda passes the email, the bytes of the encodedPasswordHex string and the
     * initial code, all taken from the navigation arguments.
     */
    private val presenter by moxyPresenter {
        LoginRequireTwoFactorCodePresenter(
            args.email,
            args.encodedPasswordHex.toByteArray(),
            args.initialCode
        )
    }
    /**
     * Assigned only in initProgressDialog, which runs from initView, so calling showProgressDialog
     * or hideProgressDialog before initView would hit an uninitialized lateinit.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Order matters: the dialog builder and listeners exist before any later presenter call uses
     * them, and focusing the field comes last so the keyboard opens over a fully set-up screen.
     */
    override fun initView() {
        lifecycleScope.launchWhenCreated {
            initActionBar()
            initProgressDialog()
            initListeners()
            setDescription(getString(R.string.please_enter_your_otp_code))
            focusInput(requireView().findViewById(ViewIds.totp_2fa_code_input_field))
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showOtpTokenError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.otp_invalid_error))
        }
    }

    /**
     * Focuses the code field first, then puts the required-field text on its layout through
     * showErrorMessage, which starts its own coroutine.
     */
    override fun showEmptyTwoFactorCodeError() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextInputEditText>(ViewIds.totp_2fa_code_input_field).apply {
                requestFocus()
                showErrorMessage(getString(R.string.required_field))
            }
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            progressDialogBuilder.show(requireContext())
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenCreated {
            progressDialogBuilder.hide()
        }
    }

    /**
     * The possibly null resource id goes straight to DialogMessageBuilder, and the OK button only
     * closes the dialog.
     */
    override fun showSignInIsBlockedDialog(textResId: Int?) {
        lifecycleScope.launchWhenCreated {
            DialogMessageBuilder(AlertDialog.Builder(activity))
                .setMessage(textResId)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .show()
        }
    }

    /**
     * With no previous back stack entry the safe calls skip storing the result, but popBackStack
     * still runs, so the screen closes either way.
     */
    override fun finishLoginRequireTwoFactorCodeFlow(login2faAuthResponseModel: Login2faAuthResponseModel) {
        lifecycleScope.launchWhenCreated {
            findNavController().apply {
                // Hands the result back through the back stack entry's saved state
                previousBackStackEntry?.savedStateHandle?.set(LOGIN_REQUIRE_TWO_FACTOR_CODE_RESULT_KEY, login2faAuthResponseModel)

                popBackStack()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenCreated {
            findNavController().popBackStack()
        }
    }

    override fun updateConfirmButtonEnabling(isEnable: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialButton>(ViewIds.confirm_button).isEnabled = isEnable
        }
    }

    /**
     * The error stays on the layout until the first text listener in initListeners clears it on
     * the next edit.
     */
    override fun showErrorMessage(errorMessage: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = errorMessage
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as owner ties the callback to the fragment's lifecycle
        // and sends system back presses to the presenter instead of the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // The check covers destruction before initView ever created the builder; otherwise the
        // open progress dialog is hidden.
        if (::progressDialogBuilder.isInitialized) progressDialogBuilder.hide()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard for whichever view has focus when the screen leaves the
        // foreground.
        activity?.run { KeyboardUtils.hideKeyboard(this, currentFocus) }
    }

    private fun initProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(
            title = resources.getString(R.string.please_waiting_dialog_title)
        )
    }

    private fun initActionBar() {
        requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).text = getString(R.string.totp_2fa_enter_code_title)
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button).setOnClickListener(::onBackButtonClicked)
    }

    private fun initListeners() {
        // The first listener only clears any shown error whenever the text changes.
        requireView().findViewById<TextView>(ViewIds.totp_2fa_code_input_field).addTextChangedListener(
            beforeTextChanged = { _, _, _, _ -> },
            afterTextChanged = { _ -> },
            onTextChanged = { _, _, _, _ ->
                lifecycleScope.launchWhenCreated {
                    requireView().findViewById<TextInputLayout>(ViewIds.totp_2fa_code_input_layout).error = null
                }
            }
        )
        // The second passes the full text to the presenter after every edit, including "" when the
        // field is emptied.
        requireView().findViewById<TextView>(ViewIds.totp_2fa_code_input_field).addTextChangedListener(
            beforeTextChanged = { _, _, _, _ -> },
            afterTextChanged = { editable -> presenter.onTwoFactorCodeEntered(editable.toString()) },
            onTextChanged = { _, _, _, _ -> }
        )

        requireView().findViewById<MaterialButton>(ViewIds.confirm_button).setOnClickListener(::onConfirmClicked)
    }

    private fun onBackButtonClicked(view: View) {
        presenter.onBackPressed()
    }

    private fun onConfirmClicked(view: View) {
        presenter.onConfirmButtonClicked()
    }

    /**
     * Requests focus before showing the keyboard so that typing goes to the code field.
     */
    private fun focusInput(targetView: View) {
        targetView.requestFocus()
        KeyboardUtils.showKeyboard(activity)
    }

    private fun setDescription(description: String) {
        requireView().findViewById<TextView>(ViewIds.totp_2fa_enter_code_description).text = description
    }

    fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            // The view is null once destroyed, in which case no snackbar is shown.
            view?.let { safeView->
                SnackbarHelper.make(
                    safeView.context,
                    safeView,
                    message,
                    BaseTransientBottomBar.LENGTH_LONG
                ).show()
            }
        }
    }

    companion object {
        /**
         * Key under which finishLoginRequireTwoFactorCodeFlow stores the response model in the
         * previous entry's saved state.
         */
        private const val LOGIN_REQUIRE_TWO_FACTOR_CODE_RESULT_KEY = "loginRequireTwoFactorCodeResultKey"
    }

}
