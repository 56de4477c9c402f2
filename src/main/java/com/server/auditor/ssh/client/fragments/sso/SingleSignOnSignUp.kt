/*
 * Runs the passphrase step of a single sign-on sign-up as a passive view: the user types a
 * passphrase, each edit is forwarded to the presenter, and the presenter calls back to update the
 * strength bar, warning, suggestions, HIBP controls, progress dialog, errors and navigation.
 * Nearly every presenter-facing method defers its work with launchWhenCreated or
 * launchWhenStarted, so calls that arrive while the fragment is below that lifecycle state run
 * later instead of touching a missing view. initView must run before showProgressDialog or
 * hideProgressDialog, because only it creates the progress dialog builder. A Boolean result from
 * the trial setup screen comes back through the back stack's saved state and is handed to the
 * presenter.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.animation.LayoutTransition
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import android.content.Context
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.nulabinc.zxcvbn.Strength
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpView
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.presenters.auth.sso.SingleSignOnSignUpPresenter
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The presenter drives every override here, and the fragment reports user actions back through the
 * presenter's on… methods.
 */
class SingleSignOnSignUp : MvpAppCompatFragment(R.layout.single_sign_on_sign_up), SingleSignOnSignUpView {

    /**
     * Assigned only in createProgressDialog during initView; showProgressDialog and
     * hideProgressDialog use it unchecked, while onDestroy checks isInitialized first.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private val args: SingleSignOnSignUpArgs by navArgs()
    /**
     * Moxy creates the presenter lazily from the navigation arguments, so all four argument values
     * must be present when it is first accessed.
     */
    private val presenter by moxyPresenter {
        SingleSignOnSignUpPresenter(args.emailKey, args.firebaseTokenKey, args.authType, args.featureType)
    }

    /**
     * Registered in onAttach with this fragment as lifecycle owner, so the dispatcher drops it
     * when the fragment is destroyed.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Clears the flag even when the setting is off; it runs from onDestroy so the flag does not
     * stay on the host activity after this screen.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun applySecureFlag() {
        // FLAG_SECURE is set only when the app setting allows it; it stops the window content from
        // appearing in screenshots and on non-secure displays.
        if (AppSettings.getInstance().isSecureFlagEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
    }

    /**
     * Enabling CHANGING lets the container animate its resizing when the warning, suggestion and
     * HIBP views switch between VISIBLE and GONE.
     */
    private fun enableLayoutTransitions() {
        requireView().findViewById<LinearLayout>(ViewIds.single_sign_on_sign_up_layout)
            .layoutTransition
            .enableTransitionType(LayoutTransition.CHANGING)
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(ViewIds.passphrase_input_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Every edit is passed to the presenter, which recomputes strength and feedback; a
                // null Editable is ignored.
                s?.let { presenter.onPasswordChanged(it) }
            }
        })
        // The toolbar back button and the system back callback both end in
        // presenter.onBackPressed, so both behave the same.
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button).setOnClickListener(::onBackClicked)
        requireView().findViewById<MaterialButton>(ViewIds.continue_button).setOnClickListener(::onContinueClicked)
        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).setOnClickListener(::onHibpInfoClicked)
        initEditorActionListener()
    }

    private fun initEditorActionListener() {
        // The editor listener is installed in a coroutine that starts once the lifecycle is at
        // least CREATED, separate from the other listeners.
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(ViewIds.passphrase_input_field).setOnEditorActionListener { tv, actionId, event ->
                handleEditorAction(tv, actionId, event)
            }
        }
    }

    // Submits the passphrase on "done" or enter key press while the continue button is enabled.
    private fun handleEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // A hardware Enter key sends both ACTION_DOWN and ACTION_UP; passing only DOWN makes one
        // press submit once. A null event comes from a soft-keyboard action and passes through.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
            return false
        }

        // IME_ACTION_DONE comes from the soft keyboard and IME_NULL from the Enter key; submission
        // also needs the continue button enabled, so the keyboard cannot bypass the presenter's
        // gating.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            requireView().findViewById<MaterialButton>(ViewIds.continue_button).also { continueButton ->
                if (continueButton.isEnabled) {
                    // Masks the field again before submitting, matching onContinueClicked, so both
                    // submit paths leave the passphrase hidden.
                    requireView().findViewById<MaterialEditText>(ViewIds.passphrase_input_field).transformationMethod = PasswordTransformationMethod()
                    presenter.onContinueButtonClicked()
                    return true
                }
            }
        }

        // Returning false lets the widget apply its default handling for other actions or for a
        // disabled button.
        return false
    }

    private fun onBackClicked(view: View) = presenter.onBackPressed()

    private fun onContinueClicked(view: View) {
        requireView().findViewById<MaterialEditText>(ViewIds.passphrase_input_field).transformationMethod = PasswordTransformationMethod()
        presenter.onContinueButtonClicked()
    }

    private fun onHibpInfoClicked(view: View) = presenter.onHowDoWeKnowButtonClicked()

    /**
     * Attached only in showHibpCheckingSuggestion, so this handler works only after the presenter
     * has offered the HIBP check.
     */
    private fun onHibpSuggestionClicked(view: View) = presenter.onHibpCheckButtonClicked()

    override fun showInfo() {
        lifecycleScope.launchWhenCreated {
            // The isTablet boolean resource chooses the longer title on tablets and the short one
            // otherwise.
            requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title).text = if (resources.getBoolean(R.bool.isTablet)) {
                getString(R.string.set_encryption_passphrase_title)
            } else {
                getString(R.string.set_encryption_passphrase_short_title)
            }
        }
    }

    override fun initView() {
        // The order matters: the listeners and texts need the inflated view, and the progress
        // dialog builder must exist before the presenter shows a dialog.
        lifecycleScope.launchWhenCreated {
            applySecureFlag()
            enableLayoutTransitions()
            initListeners()
            createProgressDialog()
            setupPasswordStrengthBar()
            requestFocusForPasswordField()
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenCreated {
            findNavController().navigateUp()
        }
    }

    override fun navigateToSyncKeysAndIdentitiesScreen() {
        lifecycleScope.launchWhenCreated {
            val direction = SingleSignOnSignUpDirections.actionSingleSignOnSignUpToTrialSetupRequest()
            findNavController().navigate(direction)
        }
    }

    override fun updateContinueButtonEnabling(enable: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialButton>(ViewIds.continue_button).isEnabled = enable
        }
    }

    override fun updateInputFieldsEnabling(enable: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(ViewIds.passphrase_input_field).isEnabled = enable
        }
    }

    /**
     * Makes the warning visible and replaces its text only when it differs, so repeated identical
     * warnings do not reset the view.
     */
    override fun setPasswordWarning(warning: String) {
        lifecycleScope.launchWhenCreated {
            updatePasswordWarningVisibility(true)
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).also { warningView ->
                if (warningView.text.toString() != warning) {
                    warningView.text = warning
                }
            }
        }
    }

    override fun updatePasswordWarningVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.password_strength_warning)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun showPassphraseError(message: String) {
        // launchWhenStarted defers the error until the fragment is at least STARTED, a later state
        // than the CREATED used by most other updates.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(ViewIds.passphrase_input_field).error = message
        }
    }

    override fun updatePasswordStrengthScore(strength: Strength) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar).setStrength(strength)
        }
    }

    override fun updateHibpButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.check_password_hibp_events)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenCreated {
            // Shows the HIBP button and only now attaches its click handler, which routes to
            // presenter.onHibpCheckButtonClicked.
            updateHibpButtonVisibility(true)
            requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events)
                .setOnClickListener(::onHibpSuggestionClicked)
        }
    }

    /**
     * Same pattern as setPasswordWarning: the view is shown, then its text is set only when it
     * changed.
     */
    override fun setFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenCreated {
            updateFirstSuggestionVisibility(true)
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).also { suggestionView ->
                if (suggestionView.text.toString() != suggestion) {
                    suggestionView.text = suggestion
                }
            }
        }
    }

    /**
     * Identical to setFirstSuggestion but targets the second suggestion view.
     */
    override fun setSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenCreated {
            updateSecondSuggestionVisibility(true)
            requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).also { suggestionView ->
                if (suggestionView.text.toString() != suggestion) {
                    suggestionView.text = suggestion
                }
            }
        }
    }

    override fun updateFirstSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.password_strength_suggestion1)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun updateSecondSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.password_strength_suggestion2)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun updateHibpCheckingProgressVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.hibp_checking_progress)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun updateHowDoWeKnowVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(ViewIds.hibp_info)
                .visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The link text comes from a string resource; if no installed activity resolves ACTION_VIEW
     * for it, the URL is shown in a dialog instead of starting an activity.
     */
    override fun openHowDoWeKnowLink() {
        lifecycleScope.launchWhenStarted {
            val url  = getString(R.string.how_we_check_passwords)
            val webpage = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
            }
        }
    }

    /**
     * Finishes the whole host activity with the given result code, not only this fragment, ending
     * the flow for the caller.
     */
    override fun finishFlowWithResult(resultCode: Int) {
        lifecycleScope.launchWhenCreated {
            requireActivity().apply {
                setResult(resultCode)
                finish()
            }
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            // The isShowing check keeps a second call from opening another dialog while one is
            // already open.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        // Dismisses only when showing, so extra hide calls do nothing.
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    private fun createProgressDialog() {
        // The builder is created with the login progress text, and the same instance is reused for
        // every show and dismiss.
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    override fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            // Uses the nullable view, so no snackbar appears if the view is already gone when the
            // coroutine runs.
            view?.let {
                SnackbarHelper.make(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun showHibpCheckingText() {
        requireView().findViewById<AppCompatTextView>(ViewIds.hibp_checking_text).text = getString(R.string.checking_if_passphrase_was_compromised)
    }

    private fun showHibpEventsText() {
        requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events).text = getString(R.string.check_if_passphrase_was_exposed_in_data_breaches)
    }

    /**
     * Fills in the static labels and makes the strength bar visible once, during initView; the
     * presenter later changes only scores, warnings and visibility.
     */
    private fun setupPasswordStrengthBar() {
        showPasswordStrengthBar()
        val passStrengthLabel = getString(R.string.passphrase_strength_bar_label)
        setPasswordStrengthLabel(passStrengthLabel)
        showHibpEventsText()
        showHibpCheckingText()
    }

    private fun showPasswordStrengthBar() {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar).visibility = View.VISIBLE
    }

    private fun requestFocusForPasswordField() {
        // Focuses the input layout and asks for the soft keyboard with SHOW_IMPLICIT, which the
        // system may decline.
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<TextInputLayout>(ViewIds.passphrase_input_layout).requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(requireView().findViewById<View>(ViewIds.passphrase_input_layout), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun setPasswordStrengthLabel(label: String) {
        requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)
                .setPassStrengthLabel(label)
    }

    /**
     * Registering in onAttach makes system back presses go to the presenter from the moment the
     * fragment is attached; isEnabled is set to true explicitly.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onBackPressedCallback = requireActivity()
                .onBackPressedDispatcher
                .addCallback(this) { presenter.onBackPressed() }.also { it.isEnabled = true }
    }

    /**
     * The dialog is dismissed only if initView created it and it is showing, so the dialog does
     * not outlive the fragment.
     */
    override fun onDestroy() {
        clearSecureFlag()
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navigator = findNavController()
        // The result is read from this screen's own back stack entry, so the trial setup screen
        // must have stored a Boolean under the same key there.
        navigator.currentBackStackEntry?.let { backStackEntry ->
            val savedStateHandle = backStackEntry.savedStateHandle
            val key = "trial_setup_request_result_key"

            // Get the LiveData for that key
            savedStateHandle.getLiveData<Boolean>(key)
                .observe(viewLifecycleOwner) { result ->
                    presenter.onTrialSetupRequestFinished(result)
                    // Removing the key after delivery makes each result reach the presenter only
                    // once.
                    savedStateHandle.remove<Boolean>(key)
                }
        }
    }
}
