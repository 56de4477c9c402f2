/*
 * Asks the sync panel interactor which team-trial screen type applies and passes the resulting
 * number to a ProgressCallback view. The interactor is built with this ViewModel as its listener,
 * so its answer comes back through onScreenTypeReceived. setSyncPanelView must be called before
 * that answer arrives.
 */
package com.server.auditor.ssh.client.presenters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.onboarding2.interactors.SyncPanelInteractor
import com.server.auditor.ssh.client.onboarding2.interactors.SyncPanelInteractor.SyncPanelListener
import kotlinx.coroutines.launch

class SyncPanelViewHolderViewModel : ViewModel(), SyncPanelListener {

    private val syncPanelInteractor: SyncPanelInteractor = SyncPanelInteractor(
            AppSettings.getInstance().keyValueStorage,
            App.getInstance().groupDBRepository,
            this
    )

    /**
     * Set only by setSyncPanelView; if a screen type arrives first, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var syncPanelView: ProgressCallback

    fun checkTeamTrialExpiresScreenType() {
        viewModelScope.launch {
            syncPanelInteractor.checkTeamTrialExpiresScreenType()
        }
    }

    fun setSyncPanelView(view: ProgressCallback) {
        syncPanelView = view
    }

    /**
     * The interactor's number goes unchanged to the view, forwarded in viewModelScope.
     */
    override fun onScreenTypeReceived(screenType: Int) {
        viewModelScope.launch {
            syncPanelView.onProgress(screenType)
        }
    }
}
