/*
 * Handles the change of the account password. On confirm it turns both fields into hex-encoded
 * bytes and hands them to ChangePasswordPresenter, which then drives the view through
 * ChangePasswordView. Wrong old credentials show on the old-password field and other failures
 * appear as toasts. A two-factor requirement moves to ChangePasswordRequireTwoFactorCode with both
 * passwords as arguments. The presenter can also switch the hints to passphrase wording and ask
 * for the fields to be emptied.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.auth.ChangePasswordView
import com.server.auditor.ssh.client.crypto.CryptoUtils
import com.server.auditor.ssh.client.navigation.totp.closeFlow
import com.server.auditor.ssh.client.presenters.ChangePasswordPresenter
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/** The change-password screen: the current and the new password, then confirm. */
class ChangePasswordFragment : MvpAppCompatFragment(R.layout.change_password_layout), ChangePasswordView {

    private val presenter by moxyPresenter { ChangePasswordPresenter() }
    private var progressDialog: ProgressDialogBuilder? = null

    private val oldPassword get() = requireView().findViewById<EditText>(ViewIds.old_password)
    private val newPassword get() = requireView().findViewById<EditText>(ViewIds.new_password)

    override fun initView() {
        progressDialog = ProgressDialogBuilder(getString(R.string.please_waiting_dialog_title))
        requireView().findViewById<Button>(ViewIds.change_password_button).setOnClickListener {
            presenter.onOldPasswordEntered(hexBytes(oldPassword))
            presenter.onNewPasswordEntered(hexBytes(newPassword))
            presenter.onConfirmButtonClicked()
        }
    }

    /** The field's text as the bytes of its UTF-8 hex digits, the form the presenters take. */
    private fun hexBytes(field: EditText): ByteArray {
        val text = field.text
        // getChars copies the text into a char array, which, unlike a String, can be zeroed after
        // use.
        val chars = CharArray(text.length).also { text.getChars(0, text.length, it, 0) }
        val utf8 = CryptoUtils.toUtf8Bytes(chars)
        // For example, "ab" gives the UTF-8 bytes 0x61 0x62, whose hex digits "6162" are returned
        // as four bytes.
        val hex = CryptoUtils.bytesToHexChars(utf8)
        // The result is built before also runs, so zeroing the three temporary arrays does not
        // touch it. The field's own text is cleared only when clearSensitiveData is called.
        return CryptoUtils.toUtf8Bytes(hex).also { chars.fill('\u0000'); utf8.fill(0); hex.fill('\u0000') }
    }

    override fun prepareViewForSSO() {
        // Only the hints change; the same fields and click handler serve both wordings.
        oldPassword.setHint(R.string.change_passphrase_old_hint)
        newPassword.setHint(R.string.change_passphrase_new_hint)
    }

    override fun clearSensitiveData() {
        // Empties both fields when the presenter asks. This is the only step here that removes the
        // typed passwords from the view.
        oldPassword.text = null
        newPassword.text = null
    }

    override fun showProgressDialog() {
        progressDialog?.show(context)
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun toast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    override fun showIncorrectOldPassphraseError() {
        oldPassword.error = getString(R.string.change_password_incorrect_old_passphrase)
    }

    override fun showIncorrectOldPasswordError() {
        oldPassword.error = getString(R.string.change_password_incorrect_old_password)
    }

    override fun showChangePasswordBlocked() = toast(getString(R.string.change_password_blocked))

    /** The server asks for the two-factor code: both passwords go on to its screen. */
    override fun showTwoFactorVerifyCodeScreen(oldPassword: String, newPassword: String) =
        findNavController().navigate(R.id.action_changePassword_to_requireTwoFactorCode,
            bundleOf("oldPassword" to oldPassword, "newPassword" to newPassword))

    override fun showNetworkError() = toast(getString(R.string.login_registration_network_error))

    override fun showChangePasswordError() = toast(getString(R.string.change_password_error))

    override fun showChangePassphraseError() = toast(getString(R.string.change_passphrase_error))

    override fun showUnexpectedError() = toast(getString(R.string.login_registration_unexpected_error))

    override fun showErrorSnackBar(errorMessage: String) = toast(errorMessage)

    /**
     * formatAsMmSs turns the seconds into the text that is inserted into the throttling message.
     */
    override fun showThrottlingError(seconds: Int) =
        toast(getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, seconds.formatAsMmSs()))

    /**
     * Leaving this screen cancels the whole flow.
     */
    override fun navigateUp() = closeFlow(Activity.RESULT_CANCELED)

    override fun finishWithSuccess() {
        toast(getString(R.string.change_password_changed))
        closeFlow(Activity.RESULT_OK)
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
