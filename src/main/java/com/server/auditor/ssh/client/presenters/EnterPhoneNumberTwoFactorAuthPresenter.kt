/*
 * Presenter for entering a phone number to register two-factor authentication through Authy. A
 * confirm click shows a progress indicator and passes the phone number and constructor token to a
 * registration interactor. The interactor reports back through the Callback methods below. Each
 * callback hides the progress indicator and then shows one screen or error.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.interactor.TwoFactorByAuthyRegistrationInteractor
import com.server.auditor.ssh.client.auth.EnterPhoneNumberTwoFactorAuthView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class EnterPhoneNumberTwoFactorAuthPresenter(private val token: String) :
    MvpPresenter<EnterPhoneNumberTwoFactorAuthView>(), TwoFactorByAuthyRegistrationInteractor.Callback {

    private val preferenceStore = AnalyticsTracker.getInstance()
    /**
     * The interactor is given this presenter as its callback, so its results arrive through the
     * overridden methods below.
     */
    private val registrationManager: TwoFactorByAuthyRegistrationInteractor =
        TwoFactorByAuthyRegistrationInteractor(
            ServiceLocator.INSTANCE.getProfileHolder(),
            this
        )

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // Tracking runs before the view is initialized, inside the same launched coroutine.
            preferenceStore.track()
            viewState.initView()
        }
    }

    fun onConfirmButtonClicked(phoneValue: String) {
        presenterScope.launch {
            // Progress is shown before the request starts, and each callback below hides it again.
            viewState.showCheckingProgress()
            registrationManager.register2faByAuthy(phoneValue, token)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    override fun showError(message: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showPhoneRegistrationError(message)
        }
    }

    /**
     * A successful registration moves the view to the token-entry screen. The token passed to this
     * method is not used here.
     */
    override fun onRegistered(token: String) {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showEnterTokenScreen()
        }
    }

    /**
     * The interactor's finished signal is shown to the user as a network error.
     */
    override fun onFinished() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showNetworkError()
        }
    }

    /**
     * An invalid code is shown as an unexpected error rather than as a phone registration error.
     */
    override fun onInvalidCode() {
        presenterScope.launch {
            viewState.hideCheckingProgress()
            viewState.showUnexpectedError()
        }
    }

}
