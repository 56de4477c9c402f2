/*
 * Shows a screen that asks for an email and a master password (or an encryption passphrase once
 * prepareViewForSSO has run), checks both fields and passes the password to
 * MasterPasswordPresenter as hex-encoded UTF-8 bytes. The presenter drives the screen through the
 * LoginView callbacks here: field errors, snackbars, a progress dialog, navigation to the
 * two-factor code screen, logout, or finishing the activity with a result code. initView must run
 * before the progress and validation callbacks, because it creates the lateinit progress dialog
 * and field validators. Nearly every callback runs inside launchWhenResumed, so its view work
 * waits until the fragment is resumed.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.logout.LogoutHelper
import com.server.auditor.ssh.client.auth.LoginView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import java.util.Arrays
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MasterPasswordExpired : MvpAppCompatFragment(R.layout.master_password_expired), LoginView {
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var emailValidationManager: FieldValidator
    private lateinit var passwordValidationManager: FieldValidator
    /**
     * Error text used when the password field is empty; prepareViewForSSO changes it to the
     * passphrase wording, and validatePassword reads it on every click.
     */
    private var passwordErrorRes = R.string.error_empty_password

    private val navArgs by navArgs<MasterPasswordExpiredArgs>()

    /**
     * The presenter is built with the email from the navigation arguments, so those arguments must
     * be present when the presenter is first used.
     */
    private val presenter by moxyPresenter { MasterPasswordPresenter(navArgs.email) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two-factor code screen returns its result through this back stack entry's saved
        // state under the key below; the observer passes the result to the presenter.
        findNavController().currentBackStackEntry?.also { entry ->
            entry.savedStateHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) { result ->
                    presenter.onMasterPasswordRequireTwoFactorCodeSuccess(result)
                    // The value stays in the saved state until it is removed, so removing it stops
                    // the same result being passed on again when the view is recreated.
                    entry.savedStateHandle.remove<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                }
        }
    }

    private lateinit var backPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and sends Back to the presenter
        // instead of the default pop; it is switched on right after it is registered.
        backPressedCallback = requireActivity().onBackPressedDispatcher
            .addCallback(this) { presenter.onBackPressed() }
        backPressedCallback.isEnabled = true
    }

    override fun prepareViewForSSO() {
        // Changes the title, the input hint and the empty-field error to the passphrase wording,
        // once the view is resumed.
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<AppCompatTextView>(ViewIds.title_text).text =
                getString(R.string.master_passphrase_enter_pass_title)
            requireView().findViewById<TextInputLayout>(ViewIds.master_password_input_layout).hint =
                getString(R.string.encryption_passphrase)
            passwordErrorRes = R.string.error_empty_passphrase
        }
    }

    /**
     * Removes the secure flag so that screenshots are allowed again.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onDestroy() {
        clearSecureFlag()

        // The progress dialog exists only after initView, so without the isInitialized check an
        // early destroy would throw on the uninitialized lateinit.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing)
            progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    override fun makeLogout() {
        lifecycleScope.launchWhenResumed {
            LogoutHelper.logout(context)
        }
    }

    override fun navigateUp() {
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            // finishFlow and finishFlowWithSuccess differ only in the result code they hand to the
            // activity before it finishes.
            setResultAndFinish(192)
        }
    }

    override fun finishFlowWithSuccess() {
        lifecycleScope.launchWhenResumed {
            setResultAndFinish(191)
        }
    }

    private fun setResultAndFinish(resultCode: Int) {
        val activity = requireActivity()
        // The result is set before finish so it is attached to the activity when it closes.
        activity.setResult(resultCode)
        activity.finish()
    }

    /**
     * A known wait time is formatted with formatAsMmSs into the message; a null wait falls back to
     * the "try later" text, and both appear on the password field.
     */
    override fun showLoginIsBlocked(seconds: Int?) {
        lifecycleScope.launchWhenResumed {
            val errorMessage =
                if (seconds != null) {
                    getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        seconds.formatAsMmSs()
                    )
                } else {
                    getString(R.string.new_crypto_migration_security_token_throttled_later)
                }

            showPasswordFieldError(errorMessage)
        }
    }

    override fun showIncorrectPasswordError(isSSOConnected: Boolean) {
        lifecycleScope.launchWhenResumed {
            // The passphrase wording matches the SSO labels set by prepareViewForSSO.
            val errorMessage = if (isSSOConnected) {
                getString(R.string.incorrect_passphrase)
            } else {
                getString(R.string.incorrect_password)
            }

            showPasswordFieldError(errorMessage)
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenResumed {
            val errorMessage =
                getString(R.string.login_registration_unexpected_error)
            showPasswordFieldError(errorMessage)
        }
    }


    /**
     * Network failures appear in a snackbar, not on the password field.
     */
    override fun showNetworkError() {
        lifecycleScope.launchWhenResumed {
            val connectToInternetMessage = getString(R.string.toast_internet_available)
            showErrorSnackBar(connectToInternetMessage)
        }
    }

    fun showErrorSnackBar(error: String) {
        lifecycleScope.launchWhenResumed {
            // If the view is already gone the snackbar is skipped instead of throwing.
            view?.let { v ->
                SnackbarHelper.make(
                    v.context,
                    v,
                    error,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun showPasswordFieldError(message: String) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
                .error = message

        }
    }

    /**
     * Sends the email and hex-encoded password to the two-factor screen; its answer comes back
     * through the saved state key observed in onViewCreated.
     */
    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) {
        lifecycleScope.launchWhenResumed {
            val action = MasterPasswordExpiredDirections
                .actionMasterPasswordExpiredToLoginRequireTwoFactorCode(email, encodedPasswordHex)
            findNavController().navigate(action)
        }
    }

    override fun showUserScheduledToDeleteDialog(message: String) {
        lifecycleScope.launchWhenResumed {
            // The dialog cannot be cancelled, so only the OK button closes it.
            AlertDialog
                .Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenResumed {
            // The isShowing check avoids showing a second dialog; this needs createProgressDialog
            // to have run through initView.
            if (!progressDialogBuilder.isShowing)
                progressDialogBuilder.show(context)
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing)
                progressDialogBuilder.dismiss()
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(ViewIds.email_input_field).setText(email)
        }
    }

    override fun initView() {
        // The validators and progress dialog are created here, before any button can be clicked,
        // so the click path never reads an uninitialized lateinit.
        lifecycleScope.launchWhenResumed {
            applyScreenSecureFlag()
            initValidationManagers()
            bindButtons()
            createProgressDialog()
            updateUnsyncedDataInfo()
        }
    }

    private fun applyScreenSecureFlag() {
        // FLAG_SECURE is set only when the secure screen setting is on; onDestroy clears it either
        // way.
        if (AppSettings.getInstance().isSecureScreenEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun initValidationManagers() {
        emailValidationManager =
            FieldValidator(requireView().findViewById(ViewIds.email_input_field))
        passwordValidationManager =
            FieldValidator(requireView().findViewById(ViewIds.master_password_input_field))
    }

    private fun bindButtons() {
        requireView().findViewById<MaterialButton>(ViewIds.logout_button).setOnClickListener {
            presenter.onLogoutButtonClicked()
        }
        requireView().findViewById<MaterialButton>(ViewIds.unlock_button).setOnClickListener {
            loginButtonClicked(it)
        }
    }

    /**
     * Email is checked first, and a failure returns at once, so the password is not checked while
     * the email is invalid.
     */
    private fun loginButtonClicked(view: View?) {
        //region Validation
        if (!validateEmail()) {
            return
        }

        if (!validatePassword()) {
            return
        }
        //endregion

        presenter.onPasswordEntered(readPasswordBytes())
        // Puts the password mask back on the field after the password has been read.
        requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
            .transformationMethod = PasswordTransformationMethod()


        presenter.onConfirmButtonClicked()
    }

    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(
            resources.getString(R.string.progressdialog_login)
        )
    }

    private fun validateEmail(): Boolean {
        return emailValidationManager.validate(R.string.error_incorrect_format) { charSequence ->
            this@MasterPasswordExpired.isEmailValid(charSequence)
        }
    }

    private fun isEmailValid(charSequence: String?): Boolean {
        // Null or empty text is rejected before EmailValidator sees it.
        return !TextUtils.isEmpty(charSequence) && EmailValidator.isValid(charSequence)
    }

    private fun validatePassword(): Boolean {
        return passwordValidationManager
            .validate(passwordErrorRes) { charSequence: String? ->
                this@MasterPasswordExpired.isPasswordValid(charSequence)
            }
    }

    private fun isPasswordValid(charSequence: String?): Boolean {
        // Any non-empty password passes; strength is not checked here.
        return !TextUtils.isEmpty(charSequence)
    }

    private fun readPasswordBytes(): ByteArray {
        val passwordEditableText =
            requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field).text
        // For empty text the result is an empty array and the field is left as it is.
        return if (!passwordEditableText.isNullOrEmpty()) {
            // Clears the field so the plain password no longer sits in the view; the captured text
            // is then copied out.
            requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field).setText(null)
            // The buffer matches the text length, so a five-character password gives a five-slot
            // array that getChars fills completely.
            val passwordChars = CharArray(passwordEditableText.length)
            passwordEditableText.getChars(0, passwordEditableText.length, passwordChars, 0)
            val passwordUtf8Bytes = CryptoUtils.toUtf8Bytes(passwordChars)
            // Each intermediate buffer is zeroed as soon as the next form is built, so only the
            // final hex-encoded bytes outlive this method.
            Arrays.fill(passwordChars, 0.toChar())
            val passwordHexChars = CryptoUtils.bytesToHexChars(passwordUtf8Bytes)
            Arrays.fill(passwordUtf8Bytes, 0.toByte())
            // The result holds the UTF-8 bytes of the hex characters, not the raw password bytes.
            val passwordHexUtf8Bytes = CryptoUtils.toUtf8Bytes(passwordHexChars)
            Arrays.fill(passwordHexChars, 0.toChar())
            passwordHexUtf8Bytes
        } else {
            ByteArray(0)
        }
    }

    private fun updateUnsyncedDataInfo() {
        lifecycleScope.launchWhenResumed {
            // Shows the presenter's summary of data that has not been synced yet in the lost-data
            // field.
            requireView().findViewById<TextView>(ViewIds.lost_data_value)
                .text = presenter.buildSyncSummary()
        }
    }
}
