/*
 * Drives the fetching-account steps for a view that attaches itself. attachView publishes the
 * stored API key through a LiveData the view observes. onAccessTokenReceived then starts the
 * profile request, and the sync callback for that request ends the flow with success or the error
 * step. The ViewModel keeps the token when the view is re-created, so a view that attaches again
 * skips the lookup.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver

/**
 * Fetches the signed-in account from the server: first its access token (the stored API key),
 * then the account's profile with it. A refused or failed request shows the error step.
 */
class FetchingAccountViewModel : ViewModel(), FetchingAccountPresenter, SyncCallbackResultReceiver {

    private val syncServiceHelper = App.getInstance().syncServiceHelper
    private val accessToken = MutableLiveData<String>()
    private var view: FetchingAccountPresenter.View? = null

    override fun attachView(view: FetchingAccountPresenter.View) {
        this.view = view
        view.observeAccessToken(accessToken)
        // A token that is already set means the steps have begun, so a view attached again only
        // picks up the LiveData it now observes and no step is shown again.
        if (accessToken.value != null) return
        view.showAccessTokenStep()
        val key = AppSettings.getInstance().apiKey?.key
        if (key == null) view.showErrorStep() else accessToken.value = key
    }

    override fun onAccessTokenReceived(accessToken: String) {
        view?.showProgressStep()
        syncServiceHelper.addListener(this)
        // The listener is registered before the request is sent, so the profile answer cannot
        // arrive unheard.
        syncServiceHelper.getUserProfile()
    }

    override fun onServiceCallback(resultCode: Int, resultData: Bundle) {
        // Listeners get every sync callback, and only the user-profile action ends this flow. For
        // that action, 204 finishes with success, while 401 or 500 shows the error step.
        if (resultData.getString(SyncServiceHelper.BUNDLE_ACTION) != SyncServiceHelper.ACTION_USER_PROFILE) return
        syncServiceHelper.removeListener(this)
        if (resultCode in 200..299) view?.finishWithSuccess() else view?.showErrorStep()
    }

    override fun handleBackPress() {
        view?.finishWithCancel()
    }

    /**
     * Unregisters from the App-wide sync helper so it no longer calls back into a cleared
     * ViewModel.
     */
    override fun onCleared() {
        syncServiceHelper.removeListener(this)
        view = null
    }
}
