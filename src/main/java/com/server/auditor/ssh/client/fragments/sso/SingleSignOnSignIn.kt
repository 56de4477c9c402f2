/*
 * Drives the screen where a user enters a passphrase during single sign-on sign-in, acting as the
 * passive view of a Moxy presenter built from the navigation arguments. User input flows to the
 * presenter: text changes, the continue button, the keyboard action, the forgot button and both
 * back routes. The presenter answers through the AuthView3 overrides here, which toggle controls,
 * show dialogs, snackbars and field errors, navigate, or finish the host activity with a result.
 * Almost every callback runs in a lifecycle-scoped coroutine, so it waits until the fragment is at
 * least created, or resumed for snackbars and field errors. Results from the team setup and
 * two-factor screens come back through the back stack entry's saved state and are passed to the
 * presenter.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.AuthView3
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.presenters.auth.sso.SingleSignOnSignInPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SingleSignOnSignIn : MvpAppCompatFragment(R.layout.single_sign_on_sign_in), AuthView3 {

    /**
     * Created only in initView, so showProgressDialog and hideProgressDialog must not run before
     * it. onDestroy checks isInitialized for the same reason.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The presenter is created lazily on first access, so argsDelegate is read only then, even
     * though it is declared below.
     */
    private val presenter by moxyPresenter {
        SingleSignOnSignInPresenter(argsDelegate.emailKey,
                                    argsDelegate.firebaseTokenKey,
                                    argsDelegate.authType,
                                    argsDelegate.isLinking)
    }

    private val argsDelegate: SingleSignOnSignInArgs by navArgs()

    /**
     * Called from onDestroy without checking the setting, so the flag is removed even if
     * applySecureWindowFlag never set it.
     */
    private fun clearSecureWindowFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun initEditorActionListener() {
        // Deferred until the fragment is at least CREATED. The listener handles both the soft
        // keyboard's action and the Enter key.
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).apply {
                setOnEditorActionListener { _, actionId, event ->
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                        if ((actionId and EditorInfo.IME_ACTION_DONE) != 0 ||
                            actionId == EditorInfo.IME_NULL) {
                            // Submits only when the continue button is enabled, so the keyboard
                            // cannot bypass the state set through updateContinueButtonEnabling.
                            // Returning true consumes the action; returning false lets default
                            // handling run.
                            if (requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled) {
                                requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field)
                                        .transformationMethod = PasswordTransformationMethod()
                                presenter.onContinueButtonClicked()
                                return@setOnEditorActionListener true
                            }
                        }
                    }
                    false
                }
            }
        }
    }

    private fun initViewListeners() {
        requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit

            // Every edit, including clearing the field, passes the current Editable to the
            // presenter. The other two callbacks do nothing.
            override fun afterTextChanged(editable: Editable?) = presenter.onPassphraseEntered(editable)
        })
        requireView().findViewById<MaterialButton>(R.id.continue_button).setOnClickListener {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field)
                    .transformationMethod = PasswordTransformationMethod()
            presenter.onContinueButtonClicked()
        }
        requireView().findViewById<Button>(R.id.forgot_passphrase_button).setOnClickListener {
            presenter.onForgotPassphraseButtonClicked()
        }
        // The on-screen back arrow and the system back callback from onAttach both call
        // presenter.onBackPressed, so back behavior is decided in one place.
        requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button).setOnClickListener {
            presenter.onBackPressed()
        }
        initEditorActionListener()
    }

    private fun initProgressDialog() {
        // The message is resolved once here, and the builder is reused for each showProgressDialog
        // call.
        progressDialogBuilder = ProgressDialogBuilder(resources
            .getString(R.string.progressdialog_login))
    }

    private fun applySecureWindowFlag() {
        // FLAG_SECURE blocks screenshots and hides the content in the recent-apps preview. It is
        // applied only when the app setting enables it.
        if (AppSettings.getInstance().isSecureScreenEnabled()) {
            requireActivity().window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                               WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private fun validatePassphrase(textField: MaterialEditText): Boolean {
        val fieldValidator = FieldValidator(textField)
        // FieldValidator runs the predicate on the field text and shows error_incorrect_format
        // when it fails. Text passes only if it is non-empty and EmailValidator accepts it, so an
        // empty field always fails.
        return fieldValidator.validate(R.string.error_incorrect_format) { passphrase ->
            !TextUtils.isEmpty(passphrase) && EmailValidator.isValid(passphrase)
        }
    }

    private fun isPassphraseValid(passphraseInputField: MaterialEditText): Boolean {
        return validatePassphrase(passphraseInputField)
    }

    override fun showErrorSnackBar(message: String) {
        // Waits until RESUMED so the snackbar attaches to a visible view.
        lifecycleScope.launchWhenResumed {
            SnackbarHelper.error(requireContext(), requireView(), message, 0)
                .show()
        }
    }

    fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            SnackbarHelper
                .info(requireContext(), requireView(), message, 0)
                .show()
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenCreated {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.error_dialog_title)
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }

    override fun showResetPasswordDialog(email: String) {
        lifecycleScope.launchWhenCreated {
            val dialogBuilder = AlertDialog.Builder(activity)
            // The body is inflated without a parent, so the dialog supplies its layout parameters.
            val body = View.inflate(activity, R.layout.edit_text_dialog, null) as LinearLayout
            val emailFiled = body.findViewById<View>(R.id.editTextDialog) as MaterialEditText
            emailFiled.setText(email)
            emailFiled.setHint(R.string.email_hint)
            // The positive button gets a null listener here and a real one after show().
            // AlertDialog.getButton returns null until the dialog is shown, and a listener set
            // directly on the button keeps the dialog open when validation fails.
            val dialog = dialogBuilder
                .setTitle(R.string.reset_passphrase_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(body)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create()
            dialog.show()
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                if (isPassphraseValid(emailFiled)) {
                    val enteredEmail = emailFiled.text.toString().trim { it <= ' ' }
                    presenter.onResetPasswordSubmitted(enteredEmail)
                    dialog.dismiss()
                }
            }
        }
    }

    override fun showPasswordResetInstructionMessage() {
        lifecycleScope.launchWhenCreated {
            val message = getString(R.string.toast_password_reset_instructions)
            showInfoSnackBar(message)
        }
    }

    override fun updateHintVisibility(visible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextView>(R.id.hint).isVisible = visible
        }
    }

    override fun updateInputFieldsEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).isEnabled = isEnabled
            requireView().findViewById<Button>(R.id.forgot_passphrase_button).isEnabled = isEnabled
            requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button).isEnabled = isEnabled
        }
    }

    override fun updateContinueButtonEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled = isEnabled
        }
    }

    override fun showSignInIsBlockedDialog(messageResId: Int?) {
        // Waits for RESUMED before building the dialog, using the activity as its context.
        lifecycleScope.launchWhenResumed {
            AlertDialog.Builder(activity).let {
                DialogMessageBuilder(it).setMessage(messageResId)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.cancel()
                        dialog.dismiss()
                    }.show()
            }
        }
    }

    override fun showTwoFactorVerifyCodeScreen(email: String,
                                               encodedPasswordHex: String,
                                               firebaseToken: String) {
        // The two-factor screen reports back under loginRequireTwoFactorCodeResultKey, which
        // onViewCreated observes.
        lifecycleScope.launchWhenCreated {
            val action = SingleSignOnSignInDirections
                .actionSingleSignOnSignInToLoginRequireTwoFactorCode(email,
                                                                     encodedPasswordHex,
                                                                     firebaseToken)
            findNavController().navigate(action)
        }
    }

    override fun showPassphraseError(message: String) {
        lifecycleScope.launchWhenResumed {
            (requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field))
                .error = message
        }
    }

    override fun navigateToTeamSetupRequest(authResponseModel: AuthResponseModel) {
        // The team setup screen reports back under team_setup_request_result_key, which
        // onViewCreated observes.
        lifecycleScope.launchWhenCreated {
            val teamSetupRequestAction = SingleSignOnSignInDirections
                .actionSingleSignOnSignInToTeamSetupRequest(authResponseModel)
            findNavController().navigate(teamSetupRequestAction)
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            // The isShowing checks here and in hideProgressDialog make repeated show or hide calls
            // no-ops instead of stacking or re-dismissing dialogs.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenCreated {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenCreated {
            val message = getString(R.string.login_registration_unexpected_error)
            // Unexpected errors appear as the passphrase field's error, while showNetworkError
            // uses a snackbar.
            showPassphraseError(message)
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            val message = getString(R.string.login_registration_network_error)
            showErrorSnackBar(message)
        }
    }

    /**
     * Sets the result on the host activity and finishes it, ending the whole flow rather than just
     * popping this fragment.
     */
    override fun finishFlowWithResult(result: Int) {
        lifecycleScope.launchWhenCreated {
            requireActivity().apply {
                setResult(result)
                finish()
            }
        }
    }

    /**
     * Leaving this screen cancels the flow: finishFlow finishes the activity with RESULT_CANCELED.
     */
    override fun navigateUp() {
        lifecycleScope.launchWhenCreated {
            finishFlow()
        }
    }

    private fun requestPasswordFocus() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextInputLayout>(
                R.id.passphrase_input_layout
            ).requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT is a soft request that the system may ignore.
            imm.showSoftInput(requireView().findViewById(R.id.passphrase_input_layout), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Called by the presenter. initProgressDialog must run here before any progress dialog call,
     * because it creates the builder those calls use.
     */
    override fun initView() {
        lifecycleScope.launchWhenCreated {
            applySecureWindowFlag()
            initViewListeners()
            initProgressDialog()
            requestPasswordFocus()
        }
    }

    override fun showInfo() {
        lifecycleScope.launchWhenCreated {
            // Picks the full title when the isTablet resource is true, and the short title
            // otherwise.
            val title = if (resources.getBoolean(R.bool.isTablet)) {
                getString(R.string.enter_encryption_passphrase_title)
            } else {
                getString(R.string.enter_encryption_passphrase_short_title)
            }

            requireView().findViewById<AppCompatTextView>(R.id.action_bar_title).text =
                title
        }
    }

    fun finishFlow() {
        lifecycleScope.launchWhenCreated {
            finishFlowWithResult(Activity.RESULT_CANCELED)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Registered with this fragment as lifecycle owner, so system back presses reach the
        // presenter only while the fragment is at least started, and the callback is dropped when
        // the fragment is destroyed.
        onBackPressedCallback = activity.onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Runs before super so neither the secure flag nor an open progress dialog outlives the
        // fragment. The isInitialized check covers destruction before initView ran.
        clearSecureWindowFlag()
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screens navigated to from here return their results through this entry's saved state
        // handle when the user comes back.
        val navigationBackStackEntry = findNavController().currentBackStackEntry
        navigationBackStackEntry?.savedStateHandle?.getLiveData<AuthResponseModel>(
            "team_setup_request_result_key"
        )?.observe(viewLifecycleOwner) { authResponseModel ->
            presenter.onTeamSetupRequestFinished(authResponseModel)
            // Removing the key after handling stops the same result from being delivered again
            // when the view is recreated and the LiveData is observed anew.
            findNavController().currentBackStackEntry?.savedStateHandle?.remove<AuthResponseModel>(
                "team_setup_request_result_key"
            )
        }
        
        // Uses the same pattern for the two-factor result: pass it to the presenter, then clear it
        // so it is handled once.
        findNavController().currentBackStackEntry?.let { it ->
            it.savedStateHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) { response ->
                    presenter.onLoginRequireTwoFactorCodeSuccess(response)
                    it.savedStateHandle.remove<Login2faAuthResponseModel>(
                        "loginRequireTwoFactorCodeResultKey"
                    )
                }
        }
    }
}
