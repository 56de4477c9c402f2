/*
 * Handles the team-setup prompt by sending each user action to the Moxy view state as a command
 * inside presenterScope. The AuthResponseModel passed in is given back through finishTeamSetup,
 * either directly or after LogoutHelper clears local data. Logging out while keeping local data
 * goes through LogoutInteractor, and both of its callbacks end the flow.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.logout.LogoutHelper
import com.server.auditor.ssh.client.contracts.auth.TeamSetupView
import com.server.auditor.ssh.client.onboarding2.logout.LogoutInteractor
import com.server.auditor.ssh.client.repositories.session.SessionStore
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class TeamSetupRequestPresenter(private val authResponseModel: AuthResponseModel) :
    MvpPresenter<TeamSetupView>(),
    LogoutInteractor.LogoutCallback {

    /**
     * This presenter is passed as the callback, so the logout result arrives in onLogoutSuccess or
     * onLogoutFailed.
     */
    private val logoutInteractor: LogoutInteractor = LogoutInteractor(
        SessionStore(
            ServiceLocator.INSTANCE.apiKeyHolder,
            ServiceLocator.INSTANCE.backgroundExecutor
        ),
        this
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch { viewState.initView() }
    }

    fun onAddDataToTeamAccountButtonClicked() {
        presenterScope.launch {
            viewState.finishTeamSetup(authResponseModel)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onDeleteDataAndContinueLoginButtonClicked() {
        presenterScope.launch {
            // Both steps run in order inside one coroutine, so finishTeamSetup is sent only after
            // this call returns.
            LogoutHelper.logout(TermiusApplication.getInstance())
            viewState.finishTeamSetup(authResponseModel)
        }
    }

    fun onDeleteDataButtonClicked() {
        presenterScope.launch {
            viewState.showDeleteDataDialog()
        }
    }

    fun onLogoutKeepingLocalData() {
        presenterScope.launch {
            val apiKey = authResponseModel.apiKey
            // With no API key, the interactor is skipped and the flow ends at once, without
            // showing the progress dialog.
            if (apiKey == null) {
                viewState.finishFlow()
            } else {
                viewState.showProgressDialog()
                logoutInteractor.logout(apiKey)
            }
        }
    }

    override fun onLogoutSuccess() {
        presenterScope.launch {
            viewState.finishFlow()
        }
    }

    /**
     * A failure is handled the same way as a success, and the flow ends either way.
     */
    override fun onLogoutFailed() {
        presenterScope.launch {
            viewState.finishFlow()
        }
    }
}
