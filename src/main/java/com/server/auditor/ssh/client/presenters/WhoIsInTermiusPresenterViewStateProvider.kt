package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.invitation.InvitationLinkViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider"
open class `WhoIsInTermiusPresenter$$ViewStateProvider` : ViewStateProvider() {

    /**
     * Supplies the InvitationLinkViewState that records commands sent to InvitationLinkView for
     * this presenter.
     */
    override fun getViewState(): MvpViewState<out MvpView> = InvitationLinkViewState()

}
