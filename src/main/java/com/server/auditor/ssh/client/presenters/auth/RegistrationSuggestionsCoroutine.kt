package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.SignUpView

/**
 * An empty list hides both suggestion slots. Otherwise the first two
 * suggestions fill the two slots, and any further ones are ignored.
 */
internal fun RegistrationPresenter.performSuggestionsUpdated(suggestions: List<String>) {
    val view: SignUpView = viewState as SignUpView
    when {
        suggestions.isEmpty() -> {
            view.apply {
                updateFirstSuggestionVisibility(false)
                updateSecondSuggestionVisibility(false)
            }
        }
        else -> {
            view.setFirstSuggestion(suggestions[0])
            view.updateSecondSuggestionVisibility(suggestions.size > 1)
            if (suggestions.size > 1) view.setSecondSuggestion(suggestions[1])
        }
    }
}
