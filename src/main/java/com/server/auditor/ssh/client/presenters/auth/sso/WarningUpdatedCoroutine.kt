package com.server.auditor.ssh.client.presenters.auth.sso

import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpView

internal suspend fun warningUpdatedCoroutine(
    warning: String,
    presenter: SingleSignOnSignUpPresenter
) {
    val viewState = presenter.viewState as SingleSignOnSignUpView

    // An empty warning hides the field. Any other text is masked before it is shown.
    if (warning.isNotEmpty()) {
        viewState.setPasswordWarning(presenter.maskSensitive(warning))
    } else {
        viewState.updatePasswordWarningVisibility(false)
    }
}
