/*
 * Shows a master password screen, or a passphrase screen for SSO accounts, and acts as the
 * LoginView that a Moxy MasterPasswordPresenter drives. Setup in initView waits until the fragment
 * is started. After that, the confirm button validates the field, turns the entered text into
 * hex-encoded UTF-8 bytes and passes them to the presenter. Each presenter callback runs inside
 * launchWhenStarted, so views are touched only while started. The flow ends by finishing the host
 * activity with result 191 or 192, or by navigating to a two-factor screen whose result comes back
 * through this back stack entry's savedStateHandle.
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
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MasterPassword : MvpAppCompatFragment(R.layout.master_password), LoginView {

    private val args by navArgs<MasterPasswordArgs>()
    /**
     * The presenter is created lazily from the navigation argument email, so args must be present
     * by the time the presenter is first accessed.
     */
    private val presenter by moxyPresenter { MasterPasswordPresenter(args.email) }
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var passwordValidationManager: FieldValidator

    /**
     * Read each time isPasswordValid runs, so the switch to the passphrase message in
     * prepareViewForSSO applies to later validations.
     */
    private var errorMessageRes: Int = R.string.error_empty_password

    override fun onDestroy() {
        // Removes the FLAG_SECURE that applySecureFlag may have set, so the host activity does not
        // stay screenshot-protected after this fragment is gone.
        clearSecureFlag()
        // initProgressDialog runs only after the fragment starts, so the fragment can be destroyed
        // before the builder exists; hence the isInitialized check.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing)
            progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun finishWithResult(resultCode: Int) {
        with(requireActivity()) {
            setResult(resultCode)
            finish()
        }
    }

    // Hex-encodes the UTF-8 bytes of the entered password, wiping intermediate buffers.
    private fun readPasswordHex(): ByteArray {
        val passwordEditText = requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
        val editable = passwordEditText.text
        // An empty or null field yields an empty array and leaves the field unchanged.
        return if (editable.isNullOrEmpty()) {
            byteArrayOf()
        } else {
            // The field is cleared before the text is copied out, so the password no longer
            // appears on screen.
            passwordEditText.setText(null)
            val chars = CharArray(editable.length)
            // For a 5-character entry, this copies indices 0 to 4 into a 5-element char array.
            editable.getChars(0, editable.length, chars, 0)
            val utf8Bytes = CryptoUtils.toUtf8Bytes(chars)
            // Each buffer is zeroed as soon as the next stage exists, so only the returned array
            // still holds password material.
            chars.fill('\u0000')
            val hexChars = CryptoUtils.bytesToHexChars(utf8Bytes)
            utf8Bytes.fill(0)
            val utf8Bytes2 = CryptoUtils.toUtf8Bytes(hexChars)
            hexChars.fill('\u0000')
            utf8Bytes2
        }
    }

    private fun setupClickListeners() {

        val logoutButton = requireView().findViewById<MaterialButton>(ViewIds.logout_button)
        logoutButton.setOnClickListener {
            presenter.onLogoutButtonClicked()
        }

        val confirmButton = requireView().findViewById<MaterialButton>(ViewIds.confirm_button)
        confirmButton.setOnClickListener {
            if (isPasswordValid()) {
                // readPasswordHex must run before onConfirmButtonClicked so the presenter already
                // has the password, and it also empties the field.
                presenter.onPasswordEntered(readPasswordHex())
                val passwordEditText = requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
                // Masking is set again on the field that readPasswordHex has just emptied.
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                presenter.onConfirmButtonClicked()
            }
        }
    }

    override fun initView() {
        // Setup is deferred until started because every step depends on the view or the activity
        // window.
        lifecycleScope.launchWhenStarted {
            applySecureFlag()
            initPasswordValidator()
            setupClickListeners()
            initProgressDialog()
        }
    }

    /**
     * Does nothing, since the email reaches the presenter through args instead.
     */
    override fun updateEmailField(email: String) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Binding the callback to this fragment's lifecycle routes back presses to the presenter
        // only while the fragment is alive, replacing the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a current back stack entry, no two-factor result can be observed.
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return

        // The two-factor screen writes its result under this key. Observing with
        // viewLifecycleOwner stops delivery when the view is destroyed.
        navBackStackEntry.savedStateHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey").observe(
            viewLifecycleOwner,
            { result ->
                presenter.onMasterPasswordRequireTwoFactorCodeSuccess(result)
                // Removing the value stops the same result from being delivered again when a new
                // view re-observes the LiveData.
                navBackStackEntry.savedStateHandle.remove<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
            }
        )
    }

    private fun initProgressDialog() {
        progressDialogBuilder =
            ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    private fun initPasswordValidator() {
        val passwordEditText = requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
        passwordValidationManager = FieldValidator(passwordEditText)
    }

    /**
     * Validation fails only for null or empty text, and errorMessageRes supplies the message for
     * the empty case.
     */
    private fun isPasswordValid(): Boolean = passwordValidationManager.validate(errorMessageRes) { password ->
        isNotEmpty(password)
    }

    private fun isNotEmpty(s: String?): Boolean {
        return !TextUtils.isEmpty(s)
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // This guard prevents a second show when the presenter reports progress more than
            // once.
            if (progressDialogBuilder.isShowing)
                return@launchWhenStarted
            progressDialogBuilder.show(context)
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing.not())
                return@launchWhenStarted
            progressDialogBuilder.dismiss()
        }
    }

    override fun showLoginIsBlocked(seconds: Int?) {
        lifecycleScope.launchWhenStarted {
            // A known wait time is shown through the mm:ss template, while a null wait falls back
            // to the generic throttled text.
            if (seconds != null) {
                val preparedTime = seconds.formatAsMmSs()
                val errorText = getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, preparedTime)
                showPasswordFieldError(errorText)
            } else {
                val errorText = getString(R.string.new_crypto_migration_security_token_throttled_later)
                showPasswordFieldError(errorText)
            }
        }
    }

    override fun showPasswordFieldError(message: String) {
        lifecycleScope.launchWhenStarted {
            val passwordEditText = requireView().findViewById<MaterialEditText>(ViewIds.master_password_input_field)
            passwordEditText.setError(message)
        }
    }

    /**
     * SSO accounts use passphrase wording and other accounts use password wording, but both go to
     * the same field error.
     */
    override fun showIncorrectPasswordError(isSSOConnected: Boolean) {
        lifecycleScope.launchWhenStarted {
            val errorText =
                if (isSSOConnected)
                    getString(R.string.incorrect_passphrase)
                else
                    getString(R.string.incorrect_password)

            showPasswordFieldError(errorText)
        }
    }

    override fun prepareViewForSSO() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.title_text)
                .setText(getString(R.string.request_passphrase))

            val description = requireView().findViewById<TextView>(ViewIds.master_password_description)
            description.setText(getString(R.string.set_changed_passphrase))

            val passwordInputLayout = requireView().findViewById<TextInputLayout>(ViewIds.master_password_input_layout)
            passwordInputLayout.hint = getString(R.string.encryption_passphrase)

            // The passphrase message replaces the password one for every later empty-field
            // validation.
            errorMessageRes = R.string.error_empty_passphrase
        }
    }

    private fun applySecureFlag() {
        // The flag is applied only when the secure screen setting is on, and onDestroy clears it.
        if (AppSettings.getInstance().isSecureScreenEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun makeLogout() {
        lifecycleScope.launchWhenStarted {
            LogoutHelper.logout(context)
        }
    }

    override fun showUserScheduledToDeleteDialog(message: String) {
        lifecycleScope.launchWhenStarted {
            // The dialog cannot be cancelled, and OK only dismisses it without finishing or
            // navigating.
            AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(
                    R.string.ok,
                    { dialog, _ ->
                        dialog.dismiss()
                    })
                .setCancelable(false)
                .show()
        }
    }

    override fun finishFlowWithSuccess() {
        lifecycleScope.launchWhenStarted {
            // The success path finishes the host activity with 191, while finishFlow uses 192.
            finishWithResult(191)
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            showPasswordFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            // Network failures appear as a snackbar instead of as a field error.
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showRequireTwoFactorVerificationScreen(
        email: String,
        encodedPasswordHex: String
    ) {
        lifecycleScope.launchWhenStarted {
            // The email and hex password go to the two-factor screen, which reports back through
            // the savedStateHandle key observed in onViewCreated.
            val action = MasterPasswordDirections.actionMasterPasswordToLoginRequireTwoFactorCode(email, encodedPasswordHex)
            findNavController().navigate(action)
        }
    }

    fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            // The view can be null if it has been torn down, and in that case no snackbar is
            // shown.
            val contextView = this@MasterPassword.view ?: return@launchWhenStarted

            SnackbarHelper.make(contextView.context, contextView, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            // This finishes with 192, which is distinct from the 191 used by
            // finishFlowWithSuccess.
            finishWithResult(192)
        }
    }

    /**
     * Does nothing on this screen.
     */
    override fun navigateUp() {
    }
}
