/*
 * Gives Moxy the view state object for ShareSnippetsSuccessPresenter, returning a new
 * ShareResultViewState on each request.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.snippetsharing.ShareResultViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShareSnippetsSuccessPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ShareResultViewState()
    }
}
