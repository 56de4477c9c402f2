package com.server.auditor.ssh.client.database.models;

/** The link from a Ssh config to its identity. */
public class SshConfigIdentityDBModel {
    private final long identityId;

    public SshConfigIdentityDBModel(long identityId) {
        this.identityId = identityId;
    }

    public long getIdentityId() {
        return identityId;
    }
}
