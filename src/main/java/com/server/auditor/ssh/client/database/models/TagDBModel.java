/*
 * A synced tag that holds only its title, fixed at construction.
 */
package com.server.auditor.ssh.client.database.models;

public class TagDBModel extends SyncableModel {

    private final String title;

    public TagDBModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
