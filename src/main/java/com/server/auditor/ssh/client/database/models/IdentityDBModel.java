package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.models.Identity;

/** A stored identity: the user name a config logs in with. */
public class IdentityDBModel {
    private final String username;

    public IdentityDBModel(String username) {
        this.username = username;
    }

    public Identity convertToIdentity() {
        return new Identity(username, null);
    }
}
