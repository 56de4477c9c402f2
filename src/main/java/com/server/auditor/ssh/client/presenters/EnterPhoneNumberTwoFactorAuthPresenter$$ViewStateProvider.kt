/*
 * Tells the Moxy framework to build a PhoneRegistrationViewState as the view state for the
 * phone-number entry presenter.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.auth.PhoneRegistrationViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `EnterPhoneNumberTwoFactorAuthPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PhoneRegistrationViewState()
}
