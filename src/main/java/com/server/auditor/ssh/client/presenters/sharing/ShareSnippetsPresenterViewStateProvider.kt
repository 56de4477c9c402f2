/*
 * Gives Moxy the view state object for ShareSnippetsPresenter, returning a new
 * SnippetSharingViewState on each request.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.snippetsharing.SnippetSharingViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShareSnippetsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SnippetSharingViewState()
    }
}
