package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.SignUpView

internal fun RegistrationPresenter.performWarningUpdated(warning: String) {
    val view: SignUpView = viewState as SignUpView

    // A non-empty warning is shown; an empty one hides the warning.
    when {
        warning.isNotEmpty() -> view.setPasswordWarning(warning)
        else -> view.updatePasswordWarningVisibility(false)
    }
}
