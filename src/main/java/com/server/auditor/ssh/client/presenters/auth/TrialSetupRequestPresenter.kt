/*
 * Handles the trial-setup screen by sending navigation commands to the Moxy view state and
 * tracking whether keys and passwords should sync.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.TrialSetupView
import com.server.auditor.ssh.client.onboarding2.sync.SyncIdentitiesSaver

import kotlinx.coroutines.launch

import moxy.MvpPresenter
import moxy.presenterScope

class TrialSetupRequestPresenter() : MvpPresenter<TrialSetupView>() {

    /**
     * Starts as true, so finishing without touching the toggle reports syncing as enabled.
     */
    private var syncKeysAndPasswords = true
    private val insensitiveKeyValueStore = SyncIdentitiesSaver(
        AppSettings.getInstance().insensitiveKeyValueRepository
    )

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch { viewState.initView() }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun onSwitchSyncKeysAndPasswordsToggle(isChecked: Boolean) {
        presenterScope.launch {
            syncKeysAndPasswords = isChecked
            // The choice is saved through SyncIdentitiesSaver, and the in-memory copy is what
            // finishTrialSetup reports.
            insensitiveKeyValueStore.saveSyncIdentities(isChecked)
        }
    }

    fun onTrialSetupFinished() {
        presenterScope.launch {
            viewState.finishTrialSetup(syncKeysAndPasswords)
        }
    }

    companion object {}
}
