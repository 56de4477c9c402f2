/*
 * Loads every stored snippet on the IO dispatcher, keeps only those whose database id appears in
 * the given array, converts each to a SnippetItem with its title, expression and id, and passes
 * the resulting list to the callback.
 */
package com.server.auditor.ssh.client.interactors.snippets

import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repositories.SnippetDBRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class FetchSnippetItemsByIdArrayInteractor(
    private val snippetDBRepository: SnippetDBRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: FetchSnippetsCallback
) {

    suspend fun fetchSnippets(idArray: LongArray) {
        val snippetDBModels = withContext(ioDispatcher) { snippetDBRepository.getSnippets() }
        // The result follows the repository's order, not the order of idArray; ids with no
        // matching snippet are skipped, and an empty array still reaches the callback as an empty
        // list.
        val snippetItems = snippetDBModels
            .filter { idArray.contains(it.idInDatabase) }
            .map { SnippetItem(it.title, it.expression, it.idInDatabase) }

        callback.onSnippetsFetched(snippetItems)
    }

    interface FetchSnippetsCallback {
        fun onSnippetsFetched(models: List<SnippetItem>)
    }
}
