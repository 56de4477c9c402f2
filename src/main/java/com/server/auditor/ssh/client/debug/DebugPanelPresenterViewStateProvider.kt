/*
 * Gives Moxy a new DebugPanelViewState for DebugPanelPresenter each time getViewState is called.
 */
package com.server.auditor.ssh.client.debug

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DebugPanelPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return DebugPanelViewState()
    }
}
