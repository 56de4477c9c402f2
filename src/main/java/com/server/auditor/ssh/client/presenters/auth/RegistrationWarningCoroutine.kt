package com.server.auditor.ssh.client.presenters.auth

internal fun RegistrationPresenter.performWarningUpdated(warning: String) {
    // A non-empty warning is shown; an empty one hides the warning.
    when {
        warning.isNotEmpty() -> viewState.setPasswordWarning(warning)
        else -> viewState.updatePasswordWarningVisibility(false)
    }
}
