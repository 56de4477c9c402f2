/*
 * Backs the debug panel by reading and editing the insensitive key-value repository and by
 * starting one-off actions. Each action runs in presenterScope, so its work is tied to the
 * presenter's lifetime. On first attach the presenter asks the view to wire its controls, then
 * loads was_data_shared, which defaults to false when the key is absent, and sends that value to
 * the view. Review-date actions go through a ReviewDateStorage that wraps the same repository with
 * Dispatchers.IO.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupSyncRequest
import com.server.auditor.ssh.client.repositories.ReviewDateStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DebugPanelPresenter : MvpPresenter<DebugPanelView>() {

    private val keyValueRepository: InsensitiveKeyValueRepository =
        AppSettings.getInstance().insensitiveKeyValueRepository
    private val reviewDateRepository =
        ReviewDateStorage(keyValueRepository, Dispatchers.IO)

    override fun onFirstViewAttach() {
        viewState.initViews()

        presenterScope.launch {
            val wasShared = keyValueRepository.getBoolean(WAS_DATA_SHARED_KEY, false)
            viewState.setWasSharedFlag(wasShared)
        }
    }

    fun updateWasSharedFlag(wasShared: Boolean) {
        presenterScope.launch {
            // A false value is only written when the flag has been stored before
            if (wasShared || keyValueRepository.contains(WAS_DATA_SHARED_KEY)) {
                // For example, unchecking the box when the key was never stored skips this block,
                // so the key stays absent instead of holding an explicit false.
                with(keyValueRepository.edit()) {
                    putBoolean(WAS_DATA_SHARED_KEY, wasShared)
                    apply()
                }
            }
        }
    }

    fun removeWasSharedFlag() {
        presenterScope.launch {
            with(keyValueRepository.edit()) {
                remove(WAS_DATA_SHARED_KEY)
                apply()
            }

            // Showing false matches what onFirstViewAttach would load, because getBoolean falls
            // back to false for the now-missing key.
            viewState.setWasSharedFlag(false)
        }
    }

    fun onUnshareEverythingClicked() {
        presenterScope.launch {
            HostGroupSyncRequest().sync()
        }
    }

    fun onRememberLastReviewDateClicked() {
        presenterScope.launch {
            // Saves the current wall-clock time in epoch milliseconds as the review date.
            reviewDateRepository.saveReviewDate(System.currentTimeMillis())
        }
    }

    fun onResetLastReviewDateClicked() {
        presenterScope.launch {
            reviewDateRepository.resetLastReviewDate()
        }
    }

    fun onSetRootedPressed() {
        presenterScope.launch {
            TermiusApplication.setAppRooted()
        }
    }

    fun onResetAddToSnippetsPresentedPressed() {
        presenterScope.launch {
            // Removing the key instead of writing false returns the hint marker to its never-set
            // state.
            keyValueRepository.edit()
                .remove("was_add_to_snippets_hint_presented").apply()
        }
    }

    companion object {
        private const val WAS_DATA_SHARED_KEY = "was_data_shared"
    }
}
