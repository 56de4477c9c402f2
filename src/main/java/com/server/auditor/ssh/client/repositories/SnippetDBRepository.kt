package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter

/** The snippets kept on this device; an update is marked to be sent at the next sync. */
class SnippetDBRepository(
    private val snippetDBAdapter: SnippetDBAdapter,
    private val snippetApiAdapter: SnippetApiAdapter,
) {
    fun getSnippets(): List<SnippetDBModel> = snippetDBAdapter.itemListWhichNotDeleted

    /** The ids of the snippets not yet shared with the team, as the sharing screen takes them. */
    fun unsharedSnippetIds(): LongArray =
        getSnippets().filter { !it.isShared }.map { it.idInDatabase }.toLongArray()

    fun updateSnippet(snippet: SnippetDBModel) {
        snippetApiAdapter.putItem(snippet)
    }
}
