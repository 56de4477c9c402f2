/*
 * Runs the sign-up screen as a passive view for RegistrationPresenter. Text watchers, buttons,
 * editor actions and back presses go to the presenter, and the presenter calls back through the
 * SignUpView methods to toggle widgets, show errors, dialogs and snackbars, and navigate. Nearly
 * every view method wraps its work in lifecycleScope.launchWhenStarted, and a few use
 * launchWhenResumed, so calls made while the fragment is stopped wait until it starts again and
 * can then use requireView. initView must run before anything touches progressDialogBuilder or the
 * validators, and initSso must run before the Google and Apple sign-in calls, which otherwise do
 * nothing.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.nulabinc.zxcvbn.Strength
import com.valmenex.terminal.utils.errorreporting.CrashReporter
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.auth2.SocialSignInHelper
import com.server.auditor.ssh.client.contracts.auth.SignUpView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.fragments.sso.PassphraseExplanationArgs
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanHelper
import com.server.auditor.ssh.client.presenters.auth.RegistrationPresenter
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.ThemeAttributes
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.dialogs.DialogMessageBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import java.util.Arrays
import java.util.Locale
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The presenter owns the screen state. This fragment only renders it and forwards events, so a
 * visible UI change starts from a SignUpView call.
 */
class Registration :
    MvpAppCompatFragment(R.layout.registration_fragment),
    SignUpView {

    /**
     * Navigation arguments are read lazily and passed to the presenter's constructor, so the
     * presenter starts with the caller's feature type, prefilled email and trial-account flag.
     */
    private val registrationArgs: RegistrationArgs by navArgs()

    /**
     * moxyPresenter builds the presenter from this lambda, which runs only when the presenter is
     * first needed.
     */
    private val presenter: RegistrationPresenter by moxyPresenter {
        RegistrationPresenter(
            registrationArgs.featureType,
            registrationArgs.email,
            registrationArgs.needTrialAccount
        )
    }

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment is created. tryToAuthenticateWithGoogle launches it, and the returned
     * intent data goes straight to the presenter.
     */
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {result ->
        onGoogleSignInResult(result)
    }

    /**
     * Both stay null until initSso runs. Every use goes through a safe call, so sign-in and
     * sign-out requests made before then are ignored.
     */
    private var ssoManager: SocialSignInHelper? = null

    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * Set in initProgressDialog. showProgressDialog and hideProgressDialog need it set, while
     * onDestroy checks isInitialized first.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * Both validators are set in initView before the sign-up click listener that uses them is
     * attached.
     */
    private lateinit var emailValidationManager: FieldValidator

    private lateinit var passwordValidationManager: FieldValidator

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so it is removed when the fragment is
        // destroyed. It is created disabled and then enabled at once, so back presses go to
        // presenter.onBackTapped instead of the default back handling.
        onBackPressedCallback = requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, false) {
                presenter.onBackTapped()
            }
            .apply {
                isEnabled = true
            }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a current back stack entry there is nowhere to receive the trial setup result,
        // so no observer is attached.
        val resultBackStackEntry = findNavController()
            .currentBackStackEntry ?: return

        // The trial setup screen reports whether sync was enabled under this key. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        resultBackStackEntry.savedStateHandle
            .getLiveData<Boolean>("trial_setup_request_result_key")
            .observe(viewLifecycleOwner) {isSyncEnabled ->
                onSyncResult(resultBackStackEntry, isSyncEnabled)
            }
    }

    private fun onSyncResult(resultBackStackEntry: NavBackStackEntry, isSyncEnabled: Boolean) {
        presenter.onSyncSettingChanged(isSyncEnabled)
        // Removing the key after handling stops LiveData from redelivering the same value to a new
        // observer, for example after the view is recreated, which would call onSyncSettingChanged
        // again.
        resultBackStackEntry.savedStateHandle.remove<Boolean>("trial_setup_request_result_key")
    }

    override fun initView() {
        // Deferred until STARTED so that requireView has a view. The validators are created before
        // the listeners that use them, and the progress dialog builder is set last.
        lifecycleScope.launchWhenStarted {
            setSecureWindowFlag()
            setupActionBarViews()
            initValidationManagers()
            setupFormListeners()
            setupSignInButtons()
            showAlreadyHaveAccountLayout()
            setupPasswordRequirementNote()
            initPasswordStrengthView()
            initProgressDialog()
        }
    }

    private fun setupPasswordRequirementNote() {
        val passwordRequirementNoteText = SpannableStringBuilder(getString(R.string.password_requirement_note))
        val learnMoreHighlightText = getString(R.string.learn_more_highlight)

        // The clickable span covers the learn-more highlight inside the note. A tap goes to the
        // presenter, which can answer with openPasswordRequirementLink.
        SpanHelper.setClickableSpan(
            passwordRequirementNoteText,
            learnMoreHighlightText,
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    presenter.onPasswordRequirementLinkTapped()
                }
            }
        )

        val textViewPasswordRequirementNote= requireView().findViewById<TextView>(ViewIds.password_requirement_note)

        with(textViewPasswordRequirementNote) {
            // LinkMovementMethod lets the TextView pass taps to a ClickableSpan; without it the
            // highlighted text would not respond.
            movementMethod = LinkMovementMethod.getInstance()
            setText(passwordRequirementNoteText, TextView.BufferType.SPANNABLE)
            isVisible = true
        }
    }

    private fun initPasswordStrengthView() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar).isVisible = true
        }
    }

    private fun initProgressDialog() {
        val message = resources.getString(R.string.progressdialog_login)
        progressDialogBuilder = ProgressDialogBuilder(message)
    }

    override fun updateInputFieldsEnabled(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).isEnabled = enabled
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword).isEnabled = enabled
        }
    }

    override fun updateSecondSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.password_strength_suggestion2).isVisible = isVisible
        }
    }

    override fun setSignUpEnabled(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled = enabled
        }
    }

    private fun setupLoginButton() {
        val loginButton = requireView().findViewById<MaterialButton>(ViewIds.login_button)
        loginButton.setOnClickListener { onLoginButtonClick() }
    }

    private fun onLoginButtonClick() {
        // && short-circuits, so the password is validated only when the email passes.
        if (validateEmail() && validatePassword()) {
            // Forces the password field back to masked display. onSignUpTapped takes no arguments:
            // the form values reach the presenter only through the text watchers.
            val editTextPassword = requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            val passwordTransformationMethod = PasswordTransformationMethod()
            editTextPassword.transformationMethod = passwordTransformationMethod
            presenter.onSignUpTapped()
        }
    }

    private fun setupSignInButtons() {
        setupGoogleSignInButton()
        setupAppleSignInButton()
    }

    private fun setupAppleSignInButton() {
        requireView().findViewById<MaterialButton>(ViewIds.sign_in_with_apple_button)
            .setOnClickListener { onAppleSignInClicked() }
    }

    private fun onAppleSignInClicked() {
        presenter.onAppleSignInTapped()
    }

    private fun setupPasswordEditorAction() {
        val editorAction = TextView.OnEditorActionListener { _, actionId, event ->
            onPasswordEditorAction(actionId, event)
        }
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            .setOnEditorActionListener(editorAction)
    }

    private fun setSecureWindowFlag() {
        // FLAG_SECURE is applied only when the secure screen setting is on. It blocks screenshots
        // and keeps the window content out of screen recordings.
        if (AppSettings.getInstance().isSecureScreenEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun initValidationManagers() {
        emailValidationManager = FieldValidator(
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)
        )
        passwordValidationManager = FieldValidator(
            requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
        )
    }

    private fun setupFormListeners() {
        setupPasswordEditorAction()
        setupLoginButton()
        setupLoginTextWatcher()
        setupPasswordTextWatcher()
        setupHibpInfoListener()
    }

    private fun setupActionBarViews() {
        requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).text =
            getString(R.string.registration_screen)
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button).setOnClickListener {
            onBackButtonClicked()
        }
    }

    private fun onBackButtonClicked() {
        presenter.onBackTapped()
    }

    /**
     * Shown when no app can handle the link; the dialog's message is the link itself.
     */
    private fun showBrowserError(link: String) {
        AlertDialog.Builder(context)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(link)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Returns true only when the action was used to click the sign-up button. Returning false
     * leaves the action to the system.
     */
    private fun onPasswordEditorAction(actionId: Int, keyEvent: KeyEvent?): Boolean {
        // A hardware Enter key sends both a down and an up event. Handling only ACTION_DOWN keeps
        // one key press from clicking twice.
        if (keyEvent != null) {
            if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                return false
            }
        }

        // The first test is bitwise, so it passes for any action id that shares a bit with
        // IME_ACTION_DONE (6). For example, IME_ACTION_NEXT (5) and 6 gives 4, which is non-zero,
        // while IME_ACTION_NONE (1) and 6 gives 0. IME_NULL (0) is what arrives for the Enter key.
        if (actionId.and(EditorInfo.IME_ACTION_DONE) !=0 || actionId == EditorInfo.IME_NULL) {
            val btnLogin = requireView().findViewById<MaterialButton>(ViewIds.login_button)
            // performClick runs the same validation path as a tap. If setSignUpEnabled has
            // disabled the button, the action is left unhandled.
            if (btnLogin.isEnabled) {
                btnLogin.performClick()
                return true
            }
        }
        return false
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // The isShowing check keeps repeated calls from stacking dialogs.
            // progressDialogBuilder must already be set by initView.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        // Waits for RESUMED rather than STARTED, so a hide requested while the fragment is only
        // started runs once it resumes.
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun showLoginScreen(email: String, featureType: Int) {
        lifecycleScope.launchWhenStarted {
            // Carries the email and feature type to the login screen.
            val action = RegistrationFragmentDirections.actionRegistrationToLogin()
                .setEmail(email)
                .setFeatureType(featureType)

            val navController = findNavController()

            // Popping up to the current destination inclusively removes this screen, so going back
            // from login does not return here. currentDestination must be non-null or the !!
            // throws.
            val navOptions = NavOptions.Builder()
                .setPopUpTo(navController.currentDestination!!.id, true)
                .build()

            navController.navigate(action, navOptions)
        }
    }

    override fun showSyncKeysAndIdentitiesScreen() {
        lifecycleScope.launchWhenStarted {
            // The trial setup screen answers through trial_setup_request_result_key, which
            // onViewCreated observes.
            val action = RegistrationFragmentDirections
                .actionRegistrationToTrialSetupRequest()

            findNavController().navigate(action)
        }
    }

    private fun showAlreadyHaveAccountLayout() {
        val alreadyHaveAnAccountLayout = requireView().findViewById<LinearLayout>(ViewIds.alreadyHaveAnAccountLayout)
        alreadyHaveAnAccountLayout.isVisible = true
        val btnLogin = requireView().findViewById<Button>(ViewIds.alreadyHaveAnAccount)
        btnLogin.setOnClickListener { onAlreadyHaveAccountClicked() }
    }

    private fun onAlreadyHaveAccountClicked() {
        presenter.onAlreadyHaveAccountTapped()
    }

    private fun setupHibpInfoListener() {
        val hibpInfo = requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info)
        hibpInfo.setOnClickListener { onHibpInfoClicked() }
    }

    private fun onHibpInfoClicked() {
        presenter.onHibpInfoTapped()
    }

    /**
     * The full email text is sent after every change, so the presenter holds the field's current
     * value.
     */
    private fun setupLoginTextWatcher() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    presenter.onEmailChanged(editable.toString())
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence?, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?, i: Int, i1: Int, i2: Int
                ) {
                }
            })
    }

    private fun setupPasswordTextWatcher() {
        requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            .addTextChangedListener(object: TextWatcher {
                // Every change re-encodes the whole password, and the presenter receives it as
                // bytes, never as a String.
                override fun afterTextChanged(editable: Editable?) {
                    presenter.onPasswordChanged(encodePassword(editable))
                }

                override fun beforeTextChanged(
                    charSequence: CharSequence?, i: Int, i1: Int, i2: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?, i: Int, i1: Int, i2: Int
                ) {
                }

            })
    }

    private fun setupGoogleSignInButton() {
        val btnLoginWithGoogle = requireView().findViewById<MaterialButton>(ViewIds.sign_in_with_google_button)
        btnLoginWithGoogle.setOnClickListener { onGoogleSignInClicked() }
    }

    private fun onGoogleSignInClicked() {
        presenter.onGoogleSignInTapped()
    }

    private fun onGoogleSignInResult(activityResult: ActivityResult) {
        presenter.onSignOnWithGoogleDataReceived(activityResult.data)
    }

    override fun makeGoogleClientSignedOut() {
        lifecycleScope.launchWhenStarted {
            // Does nothing before initSso, because the client is still null.
            googleSignInClient?.signOut()
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() {
        lifecycleScope.launchWhenStarted {
            ssoManager?.signOut()
        }
    }

    override fun initSso() {
        lifecycleScope.launchWhenStarted {
            // Creates the helper, passing the presenter to it, then signs out of both the helper
            // and the Google client to clear any earlier session. The Google client comes from the
            // helper, so it can only be read after the helper is built.
            ssoManager = SocialSignInHelper(requireActivity(), presenter)
            ssoManager?.signOut()
            googleSignInClient = ssoManager?.googleSignInClient
            googleSignInClient?.signOut()
        }
    }

    override fun startGoogleSignOnProcess(intent: Intent?) {
        lifecycleScope.launchWhenStarted {
            // The intent from the Google result goes first to the presenter through
            // onGoogleSignInResult, then back here to the helper for processing.
            ssoManager?.handleSignInResult(intent)
        }
    }

    override fun tryToAuthenticateWithApple() {
        lifecycleScope.launchWhenStarted {
            ssoManager?.startSignIn()
        }
    }

    override fun tryToAuthenticateWithGoogle() {
        lifecycleScope.launchWhenStarted {
            // launch is skipped while the client is null, that is, before initSso.
            googleSignInClient?.let {
                googleSignInLauncher.launch(it.signInIntent)
            }
        }
    }

    override fun updateHibpCheckingProgressVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.hibp_checking_progress).isVisible = isVisible
        }
    }

    override fun updatePasswordWarningVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.password_strength_warning).isVisible = isVisible
        }
    }

    override fun updateFirstSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.password_strength_suggestion1).isVisible = isVisible
        }
    }

    override fun updateHibpButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.check_password_hibp_events).isVisible = isVisible
        }
    }

    override fun updateHowDoWeKnowVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(ViewIds.hibp_info).isVisible = isVisible
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).setText(email)
        }
    }

    override fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            // Uses view? rather than requireView, so nothing is shown once the view is gone. The
            // root view anchors the snackbar.
            view?.let { layout ->
                SnackbarHelper.error(layout.context, layout, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            view?.let { layout ->
                SnackbarHelper.info(layout.context, layout, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            val message = getString(R.string.toast_internet_available)
            // showErrorSnackBar starts its own coroutine, so the message is shown from a second
            // launchWhenStarted block.
            showErrorSnackBar(message)
        }
    }

    override fun showThrottlingError(throttlingSeconds: Int) {
        lifecycleScope.launchWhenStarted {
            // The formatted wait fills the resource's argument placeholder.
            val formattedSeconds = throttlingSeconds.formatAsMmSs()
            val resId = R.string.new_crypto_migration_security_token_throttled_mm_ss
            val message = getString(resId, formattedSeconds)
            showErrorSnackBar(message)
        }
    }

    override fun showCaptchaError() {
        lifecycleScope.launchWhenStarted {
            val message = getString(R.string.login_registration_unexpected_error)
            showErrorSnackBar(message)
        }
    }

    override fun showHibpCheckingError() {
        lifecycleScope.launchWhenStarted {
            val message = getString(R.string.hibp_checking_something_went_wrong)
            // Failures of the hibp check are shown on the password field, not in a snackbar.
            showPasswordFieldError(message)
        }
    }

    override fun showLoginBlockedDialog(messageId: Int?) {
        lifecycleScope.launchWhenStarted {
            val builder = AlertDialog.Builder(activity)
            DialogMessageBuilder(builder)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun openPasswordRequirementLink() {
        lifecycleScope.launchWhenStarted {
            val url = getString(R.string.learn_more_about_encryption_link)
            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val packageManager = activity?.packageManager

            // Falls back to a dialog showing the URL when there is no activity or nothing resolves
            // the intent, so startActivity is reached only with a resolvable intent.
            if (packageManager == null || openUrlIntent.resolveActivity(packageManager) == null) {
                showBrowserError(url)
            } else {
                startActivity(openUrlIntent)
            }
        }
    }

    override fun showEmailFieldError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.editTextLogin).error = message
        }
    }

    override fun setSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            // Makes the view visible first, then skips the text write when the text already
            // matches, which avoids redundant updates when the presenter repeats itself.
            updateSecondSuggestionVisibility(true)
            val textView = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2)
            if (textView.text.toString() == suggestion) {
                return@launchWhenStarted
            }
            textView.text = suggestion
        }
    }

    override fun setPasswordWarning(warning: String) {
        lifecycleScope.launchWhenStarted {
            // Follows the pattern of setSecondSuggestion: show the view first, then write the text
            // only when it differs.
            updatePasswordWarningVisibility(true)
            val textView = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning)
            if (textView.text.toString() == warning) {
                return@launchWhenStarted
            }
            textView.text = warning
        }
    }

    override fun setFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            // Follows the same show-then-compare pattern for the first suggestion.
            updateFirstSuggestionVisibility(true)
            val textView = requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1)
            if (textView.text.toString() == suggestion) {
                return@launchWhenStarted
            }
            textView.text = suggestion
        }
    }
    /**
     * The only caller here is showHibpCheckingError.
     */
    fun showPasswordFieldError(message: String) {
        lifecycleScope.launchWhenStarted {
            val editTextPassword = requireView().findViewById<MaterialEditText>(ViewIds.editTextPassword)
            editTextPassword.error = message
        }
    }

    override fun showExistingAccountDialog() {
        lifecycleScope.launchWhenStarted {
            // Does nothing when the fragment has no activity. OK calls
            // presenter.onExistingAccountConfirmed, while Cancel only closes the dialog.
            activity?.let { activity ->
                val dialog = AlertDialog.Builder(activity)

                dialog.setTitle(R.string.existing_account)

                dialog.setMessage(R.string.existing_account_dialog_text)

                dialog.setPositiveButton(resources.getText(R.string.ok)) { _, _ ->
                    presenter.onExistingAccountConfirmed()
                }

                // Uppercasing with Locale.ENGLISH keeps the label the same on every device locale.
                // A Turkish locale, for example, would turn i into a dotted capital.
                dialog.setNegativeButton(
                    resources.getText(R.string.cancel).toString().uppercase(Locale.ENGLISH)
                ) { btnDialog, _ ->
                    btnDialog.cancel()
                }

                with(dialog.create()) {
                    // The button colors are set in the show listener because AlertDialog creates
                    // its buttons only when shown, and getButton returns null before that.
                    setOnShowListener {
                        getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(ThemeAttributes.resolveColor(activity, R.attr.colorAccent))
                        getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(
                                ContextCompat.getColor(activity, R.color.palette_black_3)
                            )
                    }
                    show()
                }
            }
        }

    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // popBackStack returns false when there is nothing to pop. In that case the hosting
            // activity finishes with RESULT_CANCELED.
            if (!findNavController().popBackStack()) {
                finishCanceled()
            }
        }
    }

    private fun finishCanceled() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    override fun finishWithResult(resultCode: Int) {
        lifecycleScope.launchWhenStarted {
            val activity = requireActivity()
            // setResult comes before finish so the calling activity receives the code.
            activity.setResult(resultCode)
            activity.finish()
        }
    }

    override fun showSingleSignOnSignInScreen(
        email: String,
        firebaseToken: String,
        authType: Int,
        hasTrialAccount: Boolean
    ) {
        // Runs immediately rather than inside launchWhenStarted. The start destination of the
        // nested single_sign_on_flow graph is set to the sign-in screen before navigating, so the
        // shared action lands there and the bundle matches that screen's arguments.
        val navController = findNavController()
        val navGraph = navController.graph
        // The cast happens only when the node is a NavGraph; otherwise the start destination is
        // left as it was.
        if (navGraph.findNode(R.id.single_sign_on_flow) is NavGraph) {
            (navGraph.findNode(R.id.single_sign_on_flow) as NavGraph).startDestination =
                R.id.singleSignOnSignIn
        }
        val action =
            RegistrationFragmentDirections.actionRegistrationToSingleSignOnFlow()
                .actionId
        val bundle = SingleSignOnSignInArgs.SingleSignOnSignInArgsBuilder(email, firebaseToken, authType)
            .build()
            .toBundle()
        navController.navigate(action, bundle)
    }

    override fun showSingleSignOnSignUpScreen(
        email: String,
        firebaseToken: String,
        authType: Int,
        featureType: Int
    ) {
        lifecycleScope.launchWhenStarted {
            val navController = findNavController()
            val navGraph = navController.graph
            // Uses the same action as the sign-in variant, but here the flow starts at the
            // passphrase explanation screen and also receives the feature type.
            if (navGraph.findNode(R.id.single_sign_on_flow) is NavGraph) {
                (navGraph.findNode(R.id.single_sign_on_flow) as NavGraph).startDestination =
                    R.id.passphraseExplanation
            }
            val action =
                RegistrationFragmentDirections.actionRegistrationToSingleSignOnFlow()
                    .actionId
            val bundle = PassphraseExplanationArgs.PassphraseExplanationArgsBuilder(email, firebaseToken, authType, featureType)
                .build()
                .toBundle()
            navController.navigate(action, bundle)
        }
    }

    private fun clearSecureWindowFlag() {
        // Cleared unconditionally from onDestroy, even when setSecureWindowFlag never set it.
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun validateEmail(): Boolean {
        // The predicate needs a non-empty string that EmailValidator accepts. On failure,
        // error_incorrect_format is the error text.
        return emailValidationManager.validate(
            errorResId = R.string.error_incorrect_format,
            predicate = { isEmailValid(it) }
        )
    }

    private fun isEmailValid(email: String?): Boolean =
        !TextUtils.isEmpty(email) && EmailValidator.isValid(email)


    private fun validatePassword(): Boolean {
        // Only emptiness is checked here; strength feedback reaches the view separately through
        // the presenter.
        return passwordValidationManager.validate(
            errorResId = R.string.error_empty_password,
            predicate = { isPasswordNotEmpty(it) }
        )

    }

    private fun isPasswordNotEmpty(password: String?): Boolean =
        !TextUtils.isEmpty(password)

    // Turns the password into the UTF-8 bytes of its hex form, wiping the intermediate buffers.
    private fun encodePassword(passwordEditable: Editable?): ByteArray {
        val passwordBytes: ByteArray
        // Null or empty input yields an empty array.
        if (passwordEditable == null || passwordEditable.isEmpty()) {
            passwordBytes = ByteArray(0)
        } else {
            // getChars copies the text into a char array, which can be wiped, instead of creating
            // a String.
            val passwordChars = CharArray(passwordEditable.length)
            passwordEditable.getChars(0, passwordEditable.length, passwordChars, 0)
            val passwordUtf8Bytes = CryptoUtils.toUtf8Bytes(passwordChars)
            // Each intermediate is zero-filled right after its last use: the chars once their
            // UTF-8 bytes exist, the bytes once their hex chars exist, and the hex chars once the
            // result is built.
            Arrays.fill(passwordChars, '\u0000')
            // Example: "ab" is UTF-8 0x61 0x62, whose hex form is the four characters 6162, so
            // onPasswordChanged receives four bytes.
            val passwordHexChars = CryptoUtils.bytesToHexChars(passwordUtf8Bytes)
            Arrays.fill(passwordUtf8Bytes, 0.toByte())
            passwordBytes = CryptoUtils.toUtf8Bytes(passwordHexChars)
            Arrays.fill(passwordHexChars, '\u0000')
        }
        // The returned array belongs to the caller; nothing here wipes it.
        return passwordBytes
    }

    override fun showPasswordStrength(strength: Strength) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar).setStrength(strength)
        }
    }

    override fun openHowDoWeKnowLink() {
        lifecycleScope.launchWhenResumed {
            val link = getString(R.string.how_we_check_passwords)
            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

            // If no activity resolves the link, a dialog shows the link instead.
            if (openUrlIntent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(openUrlIntent)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(link)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    override fun onDestroy() {
        clearSecureWindowFlag()
        // progressDialogBuilder is unset if initView's block never ran, hence the isInitialized
        // check before dismissing.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenStarted {
            updateHibpButtonVisibility(true)
            val infoBtn = requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events)
            // setOnClickListener replaces any earlier listener, so repeated calls do not stack
            // handlers.
            infoBtn.setOnClickListener {
                presenter.onHibpSuggestionTapped()
            }
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            val text = getString(R.string.login_registration_unexpected_error)
            // Unexpected errors are shown on the email field, not in a snackbar.
            showEmailFieldError(text)
        }
    }

    override fun showReCaptcha() {
        lifecycleScope.launchWhenStarted {
            // The reCAPTCHA site key comes from resources. Only a non-empty token calls
            // onRecaptchaPassed. An empty token, like an exception, is reported to CrashReporter
            // and calls onRecaptchaFailed.
            SafetyNet.getClient(requireActivity())
                .verifyWithRecaptcha(getString(R.string.recaptcha_key))
                .addOnSuccessListener { response ->
                    if (response.tokenResult.isNotEmpty()) {
                        presenter.onRecaptchaPassed()
                    } else {
                        val errorMessage = getString(R.string.recaptcha_empty_token_error)
                        CrashReporter.INSTANCE.reportMessage(errorMessage)
                        presenter.onRecaptchaFailed()
                    }
                }
                .addOnFailureListener { exception ->
                    val errorMessage = exception.message ?: getString(R.string.recaptcha_error)
                    CrashReporter.INSTANCE.reportMessage(errorMessage)
                    presenter.onRecaptchaFailed()
                }
        }
    }
}
