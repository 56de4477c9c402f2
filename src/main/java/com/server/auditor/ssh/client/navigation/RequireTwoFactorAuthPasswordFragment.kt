/*
 * Shows a password or passphrase prompt for two-factor steps, converts the typed secret into
 * hex-encoded bytes and hands them to a presenter built from the navigation arguments' action and
 * id. The presenter drives the screen back through the TwoFactorView callbacks: it can switch the
 * wording to passphrase mode, show errors under the field, show or hide a progress dialog, or move
 * on to the disable, copy-code or install screens. Nearly every callback defers its UI work with
 * launchWhenStarted, so view lookups run only while the fragment is at least started. Depending on
 * app settings the window gets FLAG_SECURE while the screen is shown, and onDestroy clears it.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.auth.TwoFactorView
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.presenters.RequireTwoFactorAuthPasswordPresenter
import com.server.auditor.ssh.client.keyboard.KeyboardUtils
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.utils.ThemeAttributes
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class RequireTwoFactorAuthPasswordFragment : MvpAppCompatFragment(R.layout.require_two_factor_auth_password_layout), TwoFactorView {
    private val args: RequireTwoFactorAuthPasswordFragmentArgs by navArgs()
    /**
     * Moxy creates and keeps the presenter; the lambda reads args only when it first builds one,
     * so action and id come from the navigation arguments of that first creation.
     */
    private val presenter: RequireTwoFactorAuthPasswordPresenter by moxyPresenter {
        RequireTwoFactorAuthPasswordPresenter(args.action, args.id)
    }
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Assigned inside initView's deferred block, so the progress callbacks rely on that block
     * having run; onDestroy checks isInitialized for the case where it never did.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    override fun initView() {
        // Deferred until STARTED so requireView() has a view to search; focusing and showing the
        // keyboard run last, after the listeners are in place.
        lifecycleScope.launchWhenStarted {
            applySecureFlag()
            initToolbar()
            initInputListeners()
            progressDialogBuilder = ProgressDialogBuilder(resources
                    .getString(R.string.please_waiting_dialog_title))
            focusAndShowKeyboard(requireView().findViewById(ViewIds.edit_text_password))
        }
    }

    private fun applySecureFlag() {
        val settings = AppSettings.getInstance()
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, and is set only
        // when the user setting asks for it.
        if (settings.isSecureFlagEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Cleared without checking the setting, which is harmless when the flag was never set.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun initToolbar() {
        setToolbarTitle(getString(R.string.enter_password_2fa_title))
        // The toolbar arrow and the system back callback both end in presenter.onBackClick, so the
        // presenter decides what going back means.
        requireView().findViewById<AppCompatImageView>(ViewIds.action_bar_back_button)
            .setOnClickListener(::onBackButtonClick)
    }

    private fun setToolbarTitle(title: String): Unit =
        requireView().findViewById<AppCompatTextView>(ViewIds.action_bar_title)
            .setText(title)

    private fun initInputListeners() {
        // Resolved once here and captured by the watcher, which restores it after
        // showCheckingError turned the field red.
        val accentPrimaryColor =
                ThemeAttributes.getColor(requireContext(), R.attr.colorAccent)
        requireView().findViewById<MaterialEditText>(ViewIds.edit_text_password)
                .addTextChangedListener(object : TextWatcherAdapter() {
                    // Every text change clears the error and the red color, so an error stays
                    // visible only until the user edits the input.
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int): Unit {
                        lifecycleScope.launchWhenStarted {
                            requireView().findViewById<TextInputLayout>(ViewIds.password_input_layout).error = null
                            requireView().findViewById<MaterialEditText>(ViewIds.edit_text_password)
                                    .setPrimaryColor(accentPrimaryColor)
                        }
                    }
                })
        requireView().findViewById<MaterialButton>(ViewIds.confirm_button)
                .setOnClickListener(::onConfirmClick)
    }

    private fun setHintText(hint: String): Unit =
        requireView().findViewById<TextInputLayout>(ViewIds.password_input_layout).setHint(hint)

    /**
     * Passphrase mode changes only the title, note and hint; input handling and byte conversion
     * stay the same.
     */
    override fun applySSOForView() {
        lifecycleScope.launchWhenStarted {
            setToolbarTitle(getString(R.string.enter_passphrase_2fa_title))
            setInfoNoteText(getString(R.string.enter_passphrase_2fa_note))
            setHintText(getString(R.string.passphrase_hint))
        }
    }

    private fun setInfoNoteText(text: String) {
        requireView().findViewById<AppCompatTextView>(ViewIds.enter_password_info_note)
                .setText(text)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered disabled and tied to this fragment's lifecycle, then enabled at once; while
        // enabled, system back goes to the presenter instead of the default back handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher
                .addCallback(this, false) {
                    presenter.onBackClick()
                }
        onBackPressedCallback.setEnabled(true)
    }

    private fun onBackButtonClick(view: View) {
        presenter.onBackClick()
    }

    private fun onConfirmClick(view: View) {
        // The presenter receives an empty array both when the field was empty and when its text
        // was null.
        presenter.onConfirm(getPasswordBytes())
    }

    // Converts the entered password to the bytes of its hex form, wiping intermediate buffers.
    private fun getPasswordBytes(): ByteArray {
        val chars = requireView().findViewById<MaterialEditText>(ViewIds.edit_text_password).text
        // The field is emptied on every confirm, including the empty and null cases, so a retry
        // always starts from a blank input.
        requireView().findViewById<MaterialEditText>(ViewIds.edit_text_password).setText(null)
        // A null text returns quietly, while an empty one first tells the presenter so it can show
        // the matching empty error.
        if (chars == null) return ByteArray(0)
        return if (chars.isEmpty()) {
            presenter.onEmptyPassword()
            ByteArray(0)
        } else {
            // Example: if the first conversion yields bytes 0x61 0x62, the hex step gives the four
            // chars 6162, and those four chars are converted once more to form the returned array.
            val charArray = CharArray(chars.length)
            chars.getChars(0, chars.length, charArray, 0)
            val passwordBytesArray = EncryptionUtil.convertCharsArrayToBytesArray(charArray)
            // Each buffer is filled with zeros as soon as the next form exists, leaving only the
            // returned array holding a form of the secret.
            charArray.fill(Char.MIN_VALUE)
            val passwordBytes = EncryptionUtil.convertByteArrayToHex(passwordBytesArray)
            passwordBytesArray.fill(0)
            val bytes = EncryptionUtil.convertCharsArrayToBytesArray(passwordBytes)
            passwordBytes.fill(Char.MIN_VALUE)
            bytes
        }
    }

    override fun showDisableTwoFactorScreen(token: String) {
        // Navigation is deferred like the other callbacks, so it never runs on a fragment that is
        // stopped.
        lifecycleScope.launchWhenStarted {
            val direction = RequireTwoFactorAuthPasswordFragmentDirections
                    .actionEnterPasswordToDisableTwoFactor(token)
            findNavController().navigate(direction)
        }
    }

    override fun showCopyTwoFactorCodeScreen(
        token: String,
        providerCode: String,
        issuer: String,
        email: String
    ) {
        lifecycleScope.launchWhenStarted {
            val direction = RequireTwoFactorAuthPasswordFragmentDirections
                    .actionEnterPasswordToTwoFactorCopyCode(token,
                            providerCode, issuer, email)
            findNavController().navigate(direction)
        }
    }

    override fun showInstallAuthyScreen(token: String) {
        lifecycleScope.launchWhenStarted {
            val direction = RequireTwoFactorAuthPasswordFragmentDirections
                    .actionEnterPasswordToInstallAuthy(token)
            findNavController().navigate(direction)
        }
    }

    /**
     * Each error variant differs only in its string resource and goes through showCheckingError
     * for display.
     */
    override fun showIncorrectPasswordError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.incorrect_password)
            showCheckingError(errorMessage)
        }
    }

    override fun showIncorrectPassphraseError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.incorrect_passphrase)
            showCheckingError(errorMessage)
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.network_is_unreachable)
            showCheckingError(errorMessage)
        }
    }

    override fun showOutdatedAppError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.outdated_app_error_message)
            showCheckingError(errorMessage)
        }
    }

    override fun showEmptyPasswordError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.two_factor_dialog_password_empty_password_error)
            showCheckingError(errorMessage)
        }
    }

    override fun showEmptyPassphraseError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.two_factor_dialog_passphrase_empty_error)
            showCheckingError(errorMessage)
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            val errorMessage = getString(R.string.unexpected_error)
            showCheckingError(errorMessage)
        }
    }

    /**
     * Sets the error text on the layout and paints the field red; the text watcher undoes both on
     * the next edit.
     */
    override fun showCheckingError(errorMessage: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextInputLayout>(ViewIds.password_input_layout)
                .error = errorMessage
            requireView().findViewById<MaterialEditText>(ViewIds.edit_text_password)
                .setPrimaryColor(ContextCompat.getColor(requireContext(), R.color.palette_red))
        }
    }

    override fun showCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            // The isShowing check keeps repeated progress calls from stacking dialogs, and
            // hideCheckingProgress uses the same guard.
            if (!progressDialogBuilder.isShowing) progressDialogBuilder.show(context)
        }
    }

    override fun hideCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // popBackStack returns false when nothing is left to pop, so the whole activity is
            // finished with RESULT_CANCELED instead.
            if (!findNavController().popBackStack()) {
                finishActivity()
            }
        }
    }

    private fun finishActivity() {
        requireActivity().apply {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun focusAndShowKeyboard(editText: View) {
        editText.requestFocus()
        KeyboardUtils.showKeyboard(activity)
    }

    override fun onDestroy() {
        clearSecureFlag()
        // The builder may never have been assigned if the fragment was destroyed before reaching
        // STARTED.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // The keyboard is hidden using whichever view in the activity currently has focus, which
        // may be null.
        super.onPause()
        activity?.let { fragmentActivity ->
            KeyboardUtils.hideKeyboard(fragmentActivity, fragmentActivity.currentFocus)
        }
    }
}
