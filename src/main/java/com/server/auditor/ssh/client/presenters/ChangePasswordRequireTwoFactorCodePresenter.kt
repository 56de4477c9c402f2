/*
 * Holds both passwords as byte arrays for its whole life, collects the two-factor code from the
 * view and, on confirm, hands passwords and code to PasswordChangeInteractor, which reports the
 * outcome through the callback methods. Each callback hides the progress dialog before showing one
 * result. onDestroy zeroes both arrays and releases the interactor, so nothing may use them after
 * it.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.account.PasswordChangeInteractor
import com.server.auditor.ssh.client.auth.ChangePasswordView2
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/** Sends the password change again with the two-factor code that the server asked for. */
class ChangePasswordRequireTwoFactorCodePresenter(
    private val oldPassword: ByteArray,
    private val newPassword: ByteArray
) : MvpPresenter<ChangePasswordView2>(), PasswordChangeInteractor.PasswordChangeCallback {

    private val passwordChangeInteractor = PasswordChangeInteractor(this)
    private var code = ""

    /**
     * Blank covers whitespace too: a code of only spaces keeps confirm disabled and, if tapped,
     * shows the empty-token error.
     */
    private fun isCodeValid() = code.isNotBlank()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
        }
    }

    override fun onDestroy() {
        // Overwrites with zeros the same arrays the constructor received, so the password bytes do
        // not stay in memory after the screen goes away.
        oldPassword.fill(0)
        newPassword.fill(0)
        passwordChangeInteractor.release()
        super.onDestroy()
    }

    override fun onChangePasswordSuccessfully() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.finishWithSuccess()
        }
    }

    override fun onChangePasswordFailed(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            // An empty server message falls back to the generic change-password error instead of
            // an empty snackbar.
            if (errorMessage.isEmpty()) viewState.showChangePasswordError()
            else viewState.showErrorSnackBar(errorMessage)
        }
    }

    override fun onChangePasswordNetworkError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onChangePasswordBadRequest() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showBadRequestError()
        }
    }

    override fun onChangePasswordUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showUnexpectedError()
        }
    }

    /** A wrong code: the server's message stands under the code field. */
    override fun onChangePasswordOTPError(errorMessage: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorMessage(errorMessage)
        }
    }

    override fun onChangePasswordError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showChangePasswordError()
        }
    }

    override fun onChangePasswordBlocked() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showChangePasswordBlocked()
        }
    }

    override fun onChangePasswordThrottled(seconds: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(seconds)
        }
    }

    fun onTwoFactorCodeEntered(code: String) {
        presenterScope.launch {
            // Stored inside the launched block, so the check below and later confirm taps see the
            // newest text.
            this@ChangePasswordRequireTwoFactorCodePresenter.code = code
            viewState.updateConfirmButtonEnabling(isCodeValid())
        }
    }

    fun onConfirmButtonClicked() {
        presenterScope.launch {
            // The code is checked again on tap; a blank one shows an error and nothing is sent.
            if (!isCodeValid()) {
                viewState.showEmptyTokenError()
                return@launch
            }
            // The dialog stays up until one of the callbacks above hides it.
            viewState.showProgressDialog()
            // The new password is passed first and the old one second.
            passwordChangeInteractor.changePassword(newPassword, oldPassword, code)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }
}
