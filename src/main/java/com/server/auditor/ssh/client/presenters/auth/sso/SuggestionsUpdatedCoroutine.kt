package com.server.auditor.ssh.client.presenters.auth.sso

internal suspend fun suggestionsUpdatedCoroutine(
    suggestions: List<String>,
    presenter: SingleSignOnSignUpPresenter
) {
    val viewState = presenter.viewState

    // At most two suggestions are shown. With only one, the second slot is hidden.
    if (suggestions.isNotEmpty()) {
        viewState.setFirstSuggestion(suggestions[0])
        viewState.updateSecondSuggestionVisibility(suggestions.size > 1)
        if (suggestions.size > 1) {
            viewState.setSecondSuggestion(suggestions[1])
        }
    } else {
        // An empty list hides both slots.
        viewState.updateFirstSuggestionVisibility(false)
        viewState.updateSecondSuggestionVisibility(false)
    }
}
