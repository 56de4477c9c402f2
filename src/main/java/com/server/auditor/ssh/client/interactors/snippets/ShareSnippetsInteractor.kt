/*
 * Marks chosen snippets as shared. All snippets are loaded on the IO dispatcher and those whose
 * database id is in the array get their shared flag set. Each one is written back, then a full
 * sync is started and the callback is told sharing finished.
 */
package com.server.auditor.ssh.client.interactors.snippets

import com.server.auditor.ssh.client.repositories.SnippetDBRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ShareSnippetsInteractor(
    private val snippetDBRepository: SnippetDBRepository,
    private val syncServiceHelper: SyncServiceHelper,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: ShareSnippetsCallback
) {

    suspend fun shareSnippets(idArray: LongArray) {
        val snippetDBModels = withContext(ioDispatcher) { snippetDBRepository.getSnippets() }
        val sharedSnippetDBModels = snippetDBModels.filter { idArray.contains(it.idInDatabase) }

        // Updates run one at a time, each in its own IO context; if no id matches, the loop does
        // nothing but sync and callback still run.
        sharedSnippetDBModels.forEach {
            it.shared = true
            withContext(ioDispatcher) { snippetDBRepository.updateSnippet(it) }
        }
        // The sync is started only after every update call has returned.
        syncServiceHelper.startFullSync()
        callback.onSharingFinished()
    }

    interface ShareSnippetsCallback {
        fun onSharingFinished()
    }
}
