package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.SignUpView

internal fun RegistrationPresenter.performWarningUpdated(warning: String) {
    val view: SignUpView = viewState as SignUpView

    // A non-empty warning is shown as the confirm-password error. An empty one hides the password.
    when {
        warning.isNotEmpty() -> view.showConfirmPasswordFieldError(warning)
        else -> view.setPasswordVisibility(false)
    }
}
