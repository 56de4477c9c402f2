package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/** A snippet as lists and events carry it. */
public class SnippetItem {
    private final SnippetDBModel snippet;

    public SnippetItem(SnippetDBModel snippet) {
        this.snippet = snippet;
    }

    /** A snippet known by its title, script and local id. */
    public SnippetItem(String title, String expression, long id) {
        this(new SnippetDBModel(title, expression, false));
        snippet.setIdInDatabase(id);
    }

    public long getId() {
        return snippet.getIdInDatabase();
    }

    public SnippetDBModel getSnippet() {
        return snippet;
    }
}
