/*
 * Drives a change-password screen: the entry methods keep the old and new passwords as byte
 * arrays, and after the user confirms a dialog they go to PasswordChangeInteractor, which reports
 * each outcome back through the PasswordChangeCallback overrides. Every callback and view action
 * runs inside presenterScope, hides the progress dialog where one was shown, and picks the
 * matching view state. The two arrays are the shared sensitive state: they are zeroed on success,
 * after the two-factor hand-off and on destroy. SSO accounts get passphrase wording instead of
 * password wording throughout.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.account.PasswordChangeInteractor
import com.server.auditor.ssh.client.auth.ChangePasswordView
import com.server.auditor.ssh.client.repositories.auth.LocalSettingsRepository
import com.server.auditor.ssh.client.utils.DialogUtils
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ChangePasswordPresenter : MvpPresenter<ChangePasswordView>(), PasswordChangeInteractor.PasswordChangeCallback {

    /**
     * Both start empty and are replaced whole by the entry methods, never mutated in place apart
     * from zeroing.
     */
    private var oldPassword = ByteArray(0)
    private var newPassword = ByteArray(0)

    /**
     * Used only for isSsoAccount, which selects the passphrase or password variant of each
     * message.
     */
    private val passwordChecker = LocalSettingsRepository(AppSettings.getInstance())
    /**
     * The interactor receives this presenter as its callback, so all outcomes return through the
     * on... overrides below.
     */
    private val passwordChangeInteractor: PasswordChangeInteractor = PasswordChangeInteractor(this)

    // Clears the entered passwords in the view and zeroes the stored bytes.
    private fun clearSensitiveData() {
        viewState.clearSensitiveData()
        oldPassword.fill(0)
        newPassword.fill(0)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        presenterScope.launch {
            viewState.initView()

            // The view is first initialised normally, then adjusted only for SSO accounts.
            if (passwordChecker.isSsoAccount()) {
                viewState.prepareViewForSSO()
            }
        }
    }

    override fun onDestroy() {
        // Bytes are zeroed before the interactor is released and the presenter is torn down.
        clearSensitiveData()
        passwordChangeInteractor.release()
        super.onDestroy()
    }

    override fun onChangePasswordSuccessfully() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            clearSensitiveData()
            viewState.finishWithSuccess()
        }
    }

    override fun onChangePasswordFailed(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // An empty message falls back to a generic error chosen by account type; any other
            // text is shown verbatim in a snack bar.
            if (errorMessage.isEmpty())
                if (passwordChecker.isSsoAccount())
                    viewState.showChangePassphraseError()
                else viewState.showChangePasswordError()
            else {
                viewState.showErrorSnackBar(errorMessage)
            }
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordNetworkError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordBadRequest() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // isPasswordRequired is true for SSO accounts, so they see the passphrase wording.
            if (isPasswordRequired()) viewState.showIncorrectOldPassphraseError()
            else viewState.showIncorrectOldPasswordError()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordOTPError(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // Strings are built before clearSensitiveData runs; in the other order they would be
            // made of zero bytes.
            val currentOldPassword = String(oldPassword)
            val currentNewPassword = String(newPassword)

            viewState.showTwoFactorVerifyCodeScreen(currentOldPassword, currentNewPassword)
            clearSensitiveData()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            if (passwordChecker.isSsoAccount())
                viewState.showChangePassphraseError()
            else viewState.showChangePasswordError()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordBlocked() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showChangePasswordBlocked()
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    override fun onChangePasswordThrottled(seconds: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(seconds)
            App.getInstance().getPendingOperations().remove(null)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            // The interactor is called only when the dialog returns true; the new password is
            // passed first, then the old one, with null as the third argument.
            DialogUtils.showConfirmDialog { result ->
                if (result) {
                    viewState.showProgressDialog()
                    passwordChangeInteractor.changePassword(
                        newPassword,
                        oldPassword,
                        null
                    )
                } else {
                    viewState.showNetworkError()
                }
            }
        }
    }

    fun onOldPasswordEntered(oldPasswordHex: ByteArray) {
        presenterScope.launch {
            // The previous array is zeroed before it is dropped; the caller's array is then stored
            // by reference, so later zeroing here also clears it.
            oldPassword.fill(0)
            oldPassword = oldPasswordHex
        }
    }

    fun onNewPasswordEntered(newPasswordHex: ByteArray) {
        presenterScope.launch {
            // Same replace-and-zero order as for the old password.
            newPassword.fill(0)
            newPassword = newPasswordHex
        }
    }

    /**
     * True only for SSO accounts; the same check also drives the error wording in the failure
     * callbacks.
     */
    fun isPasswordRequired(): Boolean {
        return passwordChecker.isSsoAccount()
    }
}
