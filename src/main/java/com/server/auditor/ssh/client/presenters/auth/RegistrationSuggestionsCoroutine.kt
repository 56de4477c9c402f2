package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.SignUpView

/**
 * An empty list disables the email field and the sign-up button. Otherwise the first two
 * suggestions go to two error slots, and any further ones are ignored.
 */
internal fun RegistrationPresenter.performSuggestionsUpdated(suggestions: List<String>) {
    val view: SignUpView = viewState as SignUpView
    when {
        suggestions.isEmpty() -> {
            view.apply {
                setEmailFieldEnabled(false)
                setSignUpButtonEnabled(false)
            }
        }
        else -> {
            view.showPasswordMismatchError(suggestions[0])
            if (suggestions.size > 1) view.showPasswordFieldError(suggestions[1])
        }
    }
}
