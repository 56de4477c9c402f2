/*
 * Runs the login screen as the passive view of a LoginPresenter. Widget listeners pass user input
 * to the presenter: email text, the encoded password, button clicks, back presses and Google
 * results. The presenter calls back through the AuthView methods to show dialogs, snackbars and
 * field errors, or to navigate. Every AuthView callback wraps its work in
 * lifecycleScope.launchWhenStarted, so UI changes requested while the fragment is below STARTED
 * wait until it starts again. initView creates the validators, listeners and progress dialog
 * builder that later callbacks rely on. The flow ends by finishing the host activity with a result
 * code.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.auth2.SocialSignInHelper
import com.server.auditor.ssh.client.contracts.auth.AuthView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.fragments.sso.PassphraseExplanationArgs
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import java.util.Arrays
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class Login : MvpAppCompatFragment(R.layout.login_fragment), AuthView {
    /**
     * Both validators are created in initView just before the listeners, because the login
     * button's click handler reads them.
     */
    private lateinit var emailValidationManager: FieldValidator
    private lateinit var passwordValidationManager: FieldValidator
    /**
     * Created last in initView's block; showProgressDialog and hideProgressDialog read it without
     * an initialization check.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    /**
     * Assigned in onAttach and kept enabled, so system back presses reach the presenter rather
     * than the default handling.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Both stay null until initSSO's block runs. Every use goes through ?., so Google or Apple
     * actions requested earlier do nothing.
     */
    private var ssoManager: SocialSignInHelper? = null
    private var googleSignInClient: GoogleSignInClient? = null

    private val args: LoginArgs by navArgs()

    /**
     * Built lazily from the navigation arguments' featureType and email; this one presenter
     * receives every user action on the screen.
     */
    private val presenter by moxyPresenter {
        LoginPresenter(args.featureType, args.email)
    }

    private fun initValidationManagers() {
        emailValidationManager = FieldValidator(requireView().findViewById(ViewIds.editTextLogin))
        passwordValidationManager = FieldValidator(requireView().findViewById(ViewIds.editTextPassword))
    }

    private fun initEmailWatcher() {
        // Every edit sends the whole current text to the presenter, including the text set
        // programmatically by updateEmailField.
        requireView().findViewById<TextView>(ViewIds.editTextLogin).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                presenter.onEmailEntered(s.toString())
            }
        })
    }

    private fun applyScreenshotProtection() {
        // FLAG_SECURE is added only when the app setting is on, while clearScreenshotProtection
        // removes it unconditionally in onDestroy.
        if (AppSettings.getInstance().isSecureScreenEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearScreenshotProtection() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun initActionBar() {
        requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).text = getString(R.string.log_in)
        // The toolbar back button calls the same presenter method as the system back press, so
        // both take one path.
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button).setOnClickListener {
            presenter.onBackPressed()
        }
    }

    /**
     * Runs inside initView after initValidationManagers, because the login button handler
     * installed here uses the validators.
     */
    private fun initListeners() {
        initPasswordEditor()
        initForgotPasswordButton()
        initLoginButton()
        initEmailWatcher()
    }

    private fun createProgressDialogBuilder() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    private fun initPasswordEditor() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                return@setOnEditorActionListener false
            }
            // Handle the "Done" action
            if (actionId and 6 != 0 || actionId == 0) {
                // The action is turned into a real click, so it goes through the same validation
                // as tapping the button. Returning true consumes the action; false leaves it to
                // default handling, including when the button is disabled.
                if (requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled) {
                    requireView().findViewById<MaterialButton>(ViewIds.login_button).performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            false
        }
    }

    private fun initForgotPasswordButton() {
        requireView().findViewById<Button>(ViewIds.buttonForgotPassword).apply {
            visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(ViewIds.buttonForgotPassword).setOnClickListener {
            presenter.onForgotPasswordButtonClicked()
        }
    }

    private fun initLoginButton() {
        requireView().findViewById<MaterialButton>(ViewIds.login_button).setOnClickListener {
            // && short-circuits, so the password field is validated only after the email passes,
            // and only its error shows then.
            if (validateEmailField() && validatePasswordField()) {
                // Reading encodedPassword empties the password field, so it is read once and
                // handed to the presenter before the login starts. Resetting the transformation
                // keeps the next typed password masked.
                presenter.onPasswordEntered(encodedPassword)
                requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).transformationMethod = PasswordTransformationMethod()
                presenter.onLoginButtonClicked()
            }
        }
    }

    /**
     * Getter with a side effect: it clears the password field, so a second read returns an empty
     * array, as does an empty or null field. The text is copied to a char array, encoded to UTF-8,
     * passed to CryptoUtils.bytesToHexChars, and those characters are UTF-8 encoded again. Each
     * intermediate array is zero-filled once the next step has used it.
     */
    private val encodedPassword: ByteArray
        get() {
            val charPassSequence = requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).text
            var result = byteArrayOf()
            if (charPassSequence != null && charPassSequence.isNotEmpty()) {
                requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
                    .setText(null) // Clean password input
                val charPassArray = CharArray(charPassSequence.length)
                charPassSequence.getChars(0, charPassSequence.length, charPassArray, 0)
                val bytesPassword = CryptoUtils.toUtf8Bytes(charPassArray)
                Arrays.fill(charPassArray, 0.toChar())
                val hexCharsPassword = CryptoUtils.bytesToHexChars(bytesPassword)
                Arrays.fill(bytesPassword, 0.toByte())
                // For the password "ab" the UTF-8 bytes are 0x61 0x62. If bytesToHexChars yields
                // two hex digits per byte, the chars are 6162 and the result is the four UTF-8
                // bytes of that text.
                result = CryptoUtils.toUtf8Bytes(hexCharsPassword)
                Arrays.fill(hexCharsPassword, 0.toChar())
            }
            return result
        }

    private fun validateEmailField(): Boolean {
        return validateEmailWith(emailValidationManager)
    }

    /**
     * Shared by the login form and the reset password dialog, each with its own FieldValidator.
     */
    private fun validateEmailWith(manager: FieldValidator): Boolean {
        // The predicate gets the field's text: empty text fails before EmailValidator is
        // consulted. error_incorrect_format is the message passed for a failed check.
        return manager.validate(R.string.error_incorrect_format) { string ->
            !TextUtils.isEmpty(string) && EmailValidator.isValid(string)
        }
    }

    private fun validatePasswordField(): Boolean {
        return passwordValidationManager.validate(R.string.error_empty_password) { string -> !TextUtils.isEmpty(string) }
    }

    /**
     * Finishes the whole host activity with the given code, rather than only leaving this
     * fragment.
     */
    private fun finishWithResult(resultCode: Int) {
        requireActivity().run {
            setResult(resultCode)
            finish()
        }
    }

    private fun finishFlow() {
        // Used when nothing is left to pop; the activity ends with RESULT_CANCELED.
        lifecycleScope.launchWhenStarted {
            finishWithResult(Activity.RESULT_CANCELED)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // addCallback(this) ties the callback to the fragment's lifecycle, so it is only active
        // while the fragment is at least STARTED and is removed when it is destroyed.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDestroy() {
        clearScreenshotProtection()
        // The isInitialized check is needed because the fragment can be destroyed before
        // initView's deferred block has created the builder.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun initView() {
        // The order matters: the validators must exist before initListeners installs the login
        // handler that uses them.
        lifecycleScope.launchWhenStarted {
            applyScreenshotProtection()
            initActionBar()
            initValidationManagers()
            initListeners()
            initSignInButtons()
            createProgressDialogBuilder()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // Skips show while the builder reports it is showing, so repeated presenter calls
            // don't open a second dialog.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun initSSO() {
        lifecycleScope.launchWhenStarted {
            ssoManager = SocialSignInHelper(requireActivity(), presenter)
            // Both the helper and the Google client are signed out each time SSO is set up, so the
            // next sign-in starts from a signed-out client.
            ssoManager?.signOut()
            googleSignInClient = ssoManager?.googleSignInClient
            googleSignInClient?.signOut()
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // popBackStack returns false when this screen is the last entry, and then the host
            // activity is finished instead.
            if (!findNavController().popBackStack()) {
                finishFlow()
            }
        }
    }

    override fun showThrottlingError(throttlingSeconds: Int) {
        lifecycleScope.launchWhenStarted {
            val formattedWaitTime = throttlingSeconds.formatAsMmSs()
            val message = getString(
                R.string.new_crypto_migration_security_token_throttled_mm_ss,
                formattedWaitTime
            )

            showErrorSnackBar(message)
        }
    }

    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) {
        lifecycleScope.launchWhenStarted {
            val directions = LoginFragmentDirections
                .actionLoginToLoginRequireTwoFactorCode(email, encodedPasswordHex)
            findNavController().navigate(directions)
        }
    }

    override fun showSingleSignOnSignInScreen(
        email: String,
        firebaseToken: String,
        authMethod: Int,
        isLinking: Boolean
    ) {
        lifecycleScope.launchWhenStarted {
            val navController = findNavController()
            val authGraph = navController.graph
            // The nested SSO graph's start destination is changed before navigating, so the same
            // action lands on the sign-in screen here. If the node is missing or is not a
            // NavGraph, the start destination stays as it was.
            val ssoGraph = authGraph.findNode(R.id.single_sign_on_flow)
            (ssoGraph as? NavGraph)?.setStartDestination(R.id.singleSignOnSignIn)
            val actionId = LoginFragmentDirections.actionLoginToSingleSignOnFlow().actionId
            // The bundle goes to whichever start destination was just set, so its builder must
            // match that screen.
            val args = SingleSignOnSignInArgs.SingleSignOnSignInArgsBuilder(email, firebaseToken, authMethod)
                .setIsLinking(isLinking)
                .build()
                .toBundle()
            navController.navigate(actionId, args)
        }
    }

    override fun showSingleSignOnSignUpScreen(
        email: String,
        firebaseToken: String,
        authMethod: Int,
        featureType: Int
    ) {
        lifecycleScope.launchWhenStarted {
            val navController = findNavController()
            val authGraph = navController.graph
            val ssoGraph = authGraph.findNode(R.id.single_sign_on_flow)
            (ssoGraph as? NavGraph)?.setStartDestination(R.id.passphraseExplanation)
            val actionId = LoginFragmentDirections.actionLoginToSingleSignOnFlow().actionId
            val args = PassphraseExplanationArgs.PassphraseExplanationArgsBuilder(email, firebaseToken, authMethod, featureType)
                .build()
                .toBundle()
            navController.navigate(actionId, args)
        }
    }

    override fun showTeamRequestSetupScreen(authResponseModel: AuthResponseModel) {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(
                LoginFragmentDirections.actionLoginToTeamSetupRequest(authResponseModel)
            )
        }
    }

    override fun showResetPasswordDialog(email: String) {
        lifecycleScope.launchWhenStarted {
            val alertDialog = AlertDialog.Builder(activity)
            val editTextDialog =
                View.inflate(activity, R.layout.edit_text_dialog, null) as LinearLayout
            val editText = editTextDialog.findViewById<View>(R.id.editTextDialog) as MaterialEditText
            editText.setText(email)
            editText.setHint(R.string.email_hint)
            alertDialog.apply {
                setTitle(R.string.reset_password_dialog_title)
                setMessage(R.string.reset_password_dialog_message)
                setView(editTextDialog)
                // The positive button gets a null listener here and a real one after show, so an
                // invalid email leaves the dialog open instead of closing it.
                setPositiveButton(R.string.ok, null)
                setNegativeButton(R.string.cancel, null)
            }
            val dialog = alertDialog.create()
            dialog.show()
            // getButton is called after show because the dialog's buttons are only available once
            // it has been shown.
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                val emailValidationManager = FieldValidator(editText)
                if (validateEmailWith(emailValidationManager)) {
                    // Whitespace and control characters at both ends, everything up to ' ', are
                    // trimmed before the email goes to the presenter.
                    presenter.onResetPasswordSubmit(editText.text.toString().trim { it <= ' ' })
                    dialog.dismiss()
                }
            }
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            // Unexpected errors appear as an error on the email field, not in a snackbar.
            showEmailFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showResetPasswordLinkSuccessfullySent() {
        lifecycleScope.launchWhenStarted {
            showInfoSnackBar(getString(R.string.toast_password_reset_instructions))
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showEmailFieldError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).error = message
        }
    }

    override fun showLoginBlockedDialog(messageResourceId: Int?) {
        lifecycleScope.launchWhenStarted {
            val builder = AlertDialog.Builder(activity)
            // The message resource id may be null and is passed to DialogMessageBuilder as is.
            DialogMessageBuilder(builder)
                .setMessage(messageResourceId)
                .setPositiveButton(R.string.ok
                ) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.cancel()
                    dialogInterface.dismiss()
                }
                .show()
        }
    }

    override fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            // Code 1 is distinct from the RESULT_CANCELED used by finishFlow, so the caller can
            // tell a finished login from an abandoned one.
            finishWithResult(1)
        }
    }

    override fun showErrorSnackBar(error: String) {
        lifecycleScope.launchWhenStarted {
            // The view is read once into a local, and nothing is shown once the fragment has no
            // view.
            val view = view
            if (view != null) {
                SnackbarHelper.error(view.context, view, error, 0).show()
            }
        }
    }

    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            val view = view
            if (view != null) {
                SnackbarHelper.info(view.context, view, message, 0).show()
            }
        }
    }

    override fun updateInputFieldsEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).isEnabled = isEnabled
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).isEnabled = isEnabled
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launchWhenStarted {
            // The field is enabled before its text is set, and the setText also fires the email
            // watcher, which reports the new email to the presenter.
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).isEnabled = true
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).setText(email)
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenStarted {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.error_dialog_title)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    private fun initSignInButtons() {
        initGoogleButton()
        initAppleButton()
    }

    private fun initGoogleButton() {
        requireView().findViewById<MaterialButton>(ViewIds.sign_in_with_google_button).setOnClickListener {
            presenter.onGoogleSignInButtonClicked()
        }
    }

    /**
     * Registered in a property initializer, so the registration happens while the fragment is
     * being created, before it is started.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result's data is passed on whatever the result code, so the presenter receives
            // canceled or empty results too.
            presenter.onSignOnWithGoogleDataReceived(it.data)
        }

    override fun tryToAuthenticateWithGoogle() {
        lifecycleScope.launchWhenStarted {
            // If initSSO has not yet set the client, no sign-in intent is launched.
            googleSignInClient?.apply {
                googleSignInLauncher.launch(signInIntent)
            }
        }
    }

    override fun startGoogleSignOnProcess(data: Intent?) {
        lifecycleScope.launchWhenStarted {
            // The data the presenter got back from the launcher is given to the SSO helper for the
            // actual sign-in handling.
            ssoManager?.handleSignInResult(data)
        }
    }

    override fun makeGoogleClientSignedOut() {
        lifecycleScope.launchWhenStarted {
            googleSignInClient?.signOut()
        }
    }

    private fun initAppleButton() {
        requireView().findViewById<MaterialButton>(ViewIds.sign_in_with_apple_button).setOnClickListener {
            presenter.onAppleSignInButtonClicked()
        }
    }

    override fun tryToAuthenticateWithApple() {
        lifecycleScope.launchWhenStarted {
            // Apple sign-in starts through the SSO helper; nothing happens before initSSO has
            // created it.
            ssoManager?.startSignIn()
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() {
        lifecycleScope.launchWhenStarted {
            ssoManager?.signOut()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results from the team setup and two-factor screens come back through this screen's own
        // back stack entry's SavedStateHandle under these keys. The keys must match the ones the result
        // screens write.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<AuthResponseModel>("team_setup_request_result_key")
            ?.observe(viewLifecycleOwner) {
                presenter.onTeamSetupRequestFinished(it)
                // The key is removed after handling, so a recreated view does not get the same
                // result from the LiveData again.
                findNavController().currentBackStackEntry?.savedStateHandle?.remove<AuthResponseModel>("team_setup_request_result_key")
            }

        // The entry captured here is the one both observed and cleared, even if the current entry
        // changes later.
        findNavController().currentBackStackEntry?.let { currentBackStackEntry ->
            currentBackStackEntry.savedStateHandle
                .getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) {
                    presenter.onLogin2faResponse(it)
                    currentBackStackEntry.savedStateHandle
                        .remove<AuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                }
        }
    }
}
