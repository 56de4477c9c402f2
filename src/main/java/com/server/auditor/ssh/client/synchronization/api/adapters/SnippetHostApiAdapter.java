package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Writes the links between snippets and hosts to the local database, marked to be sent at the
 * next sync; a removed link stays marked deleted until then.
 */
public class SnippetHostApiAdapter {

    private final SnippetHostDBAdapter snippetHostDBAdapter;

    public SnippetHostApiAdapter(SnippetHostDBAdapter snippetHostDBAdapter) {
        this.snippetHostDBAdapter = snippetHostDBAdapter;
    }

    public void postItem(SnippetHostDBModel link) {
        link.setStatus(SyncableModel.STATUS_CHANGED);
        snippetHostDBAdapter.add(link);
    }

    public void deleteItem(SnippetHostDBModel link) {
        snippetHostDBAdapter.updateStatus(link, SyncableModel.STATUS_DELETED);
    }
}
