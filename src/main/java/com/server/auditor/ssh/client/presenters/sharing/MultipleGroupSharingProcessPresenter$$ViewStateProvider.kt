/*
 * Supplies Moxy with this presenter's view state, returning a new
 * MultipleGroupSharingProcessViewState on each getViewState call.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.team.invite.MultipleGroupSharingProcessViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `MultipleGroupSharingProcessPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return MultipleGroupSharingProcessViewState()
    }
}
