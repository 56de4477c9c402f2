/*
 * Gives Moxy the view state for the serial-parameters presenter, building a new
 * SerialConnectParametersViewState on every getViewState call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.invitation.SerialConnectParametersViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `SerialConnectParametersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SerialConnectParametersViewState()
}
