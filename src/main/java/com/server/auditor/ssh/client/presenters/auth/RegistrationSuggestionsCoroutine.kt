package com.server.auditor.ssh.client.presenters.auth

/**
 * An empty list hides both suggestion slots. Otherwise the first two
 * suggestions fill the two slots, and any further ones are ignored.
 */
internal fun RegistrationPresenter.performSuggestionsUpdated(suggestions: List<String>) {
    when {
        suggestions.isEmpty() -> {
            viewState.apply {
                updateFirstSuggestionVisibility(false)
                updateSecondSuggestionVisibility(false)
            }
        }
        else -> {
            viewState.setFirstSuggestion(suggestions[0])
            viewState.updateSecondSuggestionVisibility(suggestions.size > 1)
            if (suggestions.size > 1) viewState.setSecondSuggestion(suggestions[1])
        }
    }
}
