/*
 * Gives Moxy a new DirectoryPickerViewState each time it asks this provider for a view state.
 */
package com.server.auditor.ssh.client.directorypicker

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DirectoryPickerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        // Nothing is cached here, so no two callers share one view state.
        return DirectoryPickerViewState()
    }
}
