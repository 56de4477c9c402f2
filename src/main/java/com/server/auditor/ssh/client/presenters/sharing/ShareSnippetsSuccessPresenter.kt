/*
 * Runs the actual snippet sharing and holds the result screen until sharing ends. On first attach
 * it sets up the views and starts the interactor, and the interactor's callback sets
 * shareFinished. When the share animation ends, the success title and check image appear. After
 * one second the coroutine checks every 100 ms until sharing is done, then navigates away.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.snippetsharing.ShareResultView
import com.server.auditor.ssh.client.interactors.snippets.ShareSnippetsInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ShareSnippetsSuccessPresenter(private val snippetIds: LongArray) : MvpPresenter<ShareResultView>(),
    ShareSnippetsInteractor.ShareSnippetsCallback {
    /**
     * Set only by onSharingFinished and never reset, so once true, back and the polling loop both
     * let the screen close.
     */
    private var shareFinished = false
    private val sharingInteractor: ShareSnippetsInteractor

    init {
        val snippetDBRepository = App.getInstance().snippetDBRepository
        val helper = App.getInstance().syncServiceHelper
        sharingInteractor = ShareSnippetsInteractor(snippetDBRepository, helper, Dispatchers.IO, this)
    }

    fun onBackPressed() {
        presenterScope.launch {
            // Before sharing ends, back is ignored and the user stays on the screen.
            if (shareFinished) {
                viewState.navigateDone()
            }
        }
    }

    fun onShareAnimationFinished() {
        presenterScope.launch {
            viewState.updateTitleSuccess()
            viewState.showCheckImage()

            // Keeps the success state visible for at least 1000 ms, even when sharing has already
            // finished.
            delay(1000L)
            // Leave the screen only once sharing has completed
            while (!shareFinished) {
                // Because of this 100 ms step, leaving the screen lags the finish by at most about
                // 100 ms.
                delay(100L)
            }

            viewState.navigateDone()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initViews()
            sharingInteractor.shareSnippets(snippetIds)
        }
    }

    override fun onSharingFinished() {
        shareFinished = true
    }

    companion object
}
