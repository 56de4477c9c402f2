/*
 * A link row between one snippet and one host, compared by value, so duplicate links collapse in
 * sets and maps.
 */
package com.server.auditor.ssh.client.database.models;

import java.util.Objects;

/** Links a snippet to a host it runs on by default. Two links are equal when both ids match. */
public class SnippetHostDBModel extends SyncableModel {

    private final long hostId;
    private long snippetId;

    public SnippetHostDBModel(long snippetId, long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public long getHostId() {
        return hostId;
    }

    public long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(long snippetId) {
        this.snippetId = snippetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SnippetHostDBModel)) {
            return false;
        }
        SnippetHostDBModel other = (SnippetHostDBModel) o;
        // Equality ignores idInDatabase and status, so rows with different local ids but the same
        // pair of ids are equal.
        return hostId == other.hostId && snippetId == other.snippetId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two ids that equals compares, so changing snippetId changes the hash;
        // set it before the link goes into a hash-based collection.
        return Objects.hash(hostId, snippetId);
    }
}
