package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/** A snippet as lists and events carry it. */
public class SnippetItem {
    private final SnippetDBModel snippet;

    public SnippetItem(SnippetDBModel snippet) {
        this.snippet = snippet;
    }

    public long getId() {
        return snippet.getIdInDatabase();
    }

    public SnippetDBModel getSnippet() {
        return snippet;
    }
}
