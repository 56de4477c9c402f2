/*
 * Shows a non-empty password warning after passing it through the presenter's maskSensitive, and
 * hides the warning otherwise.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

internal suspend fun warningUpdatedCoroutine(
    warning: String,
    presenter: SingleSignOnSignUpPresenter
) {
    val viewState = presenter.viewState

    if (warning.isNotEmpty()) {
        viewState.setPasswordWarning(presenter.maskSensitive(warning))
    } else {
        // An empty warning hides the field rather than setting blank text.
        viewState.updatePasswordWarningVisibility(false)
    }
}
