package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Writes snippets the user makes or edits to the local database, marked to be sent at the next
 * sync.
 */
public class SnippetApiAdapter {

    private final SnippetDBAdapter snippetDBAdapter;

    public SnippetApiAdapter(SnippetDBAdapter snippetDBAdapter) {
        this.snippetDBAdapter = snippetDBAdapter;
    }

    public Long postItem(SnippetDBModel snippet) {
        snippet.setStatus(SyncableModel.STATUS_CHANGED);
        long id = snippetDBAdapter.add(snippet);
        snippet.setIdInDatabase(id);
        return id;
    }

    public void putItem(SnippetDBModel snippet) {
        snippet.setStatus(SyncableModel.STATUS_CHANGED);
        snippetDBAdapter.update(snippet);
    }
}
