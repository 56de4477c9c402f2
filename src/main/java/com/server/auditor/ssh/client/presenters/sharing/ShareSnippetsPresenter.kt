/*
 * Loads the snippets picked for sharing and lets the user confirm or leave. On first view attach
 * it asks the fetch interactor, built on the IO dispatcher, to load the snippets by their ids. The
 * interactor answers through the callback, which passes the list to the view. Back and cancel both
 * close the sharing session before going back, while share forwards the same id array to the
 * sharing process screen.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.App
import com.server.auditor.ssh.client.snippetsharing.SnippetSharingView
import com.server.auditor.ssh.client.interactors.snippets.FetchSnippetItemsByIdArrayInteractor
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repositories.SharingCloser
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ShareSnippetsPresenter(private val snippetIds: LongArray) : MvpPresenter<SnippetSharingView>(),
    FetchSnippetItemsByIdArrayInteractor.FetchSnippetsCallback {
    private val sharingInteractor: FetchSnippetItemsByIdArrayInteractor
    private val sessionStore: SharingCloser

    init {
        val snippetDBRepository = App.getInstance().snippetDBRepository
        sharingInteractor =
            FetchSnippetItemsByIdArrayInteractor(snippetDBRepository, Dispatchers.IO, this)
        val analyticsTracker = AnalyticsTracker.getInstance()
        // The closer is built with the analytics tracker, and both leave paths call it.
        sessionStore = SharingCloser(analyticsTracker)
    }

    fun onBackPressed() {
        presenterScope.launch {
            // Closing comes before navigation, so the session is ended before the view leaves the
            // screen.
            sessionStore.close()
            viewState.navigateBack()
        }
    }

    fun onCancelPressed() {
        presenterScope.launch {
            sessionStore.close()
            viewState.navigateBack()
        }
    }

    fun onSharePressed() {
        presenterScope.launch {
            viewState.navigateSnippetSharingProcessScreen(snippetIds)
        }
    }

    override fun onSnippetsFetched(snippets: List<SnippetItem>) {
        // Showing the list inside presenterScope ties it to the presenter's lifetime.
        presenterScope.launch {
            viewState.showSnippets(snippets)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            sharingInteractor.fetchSnippets(snippetIds)
        }
    }
}
