package com.server.auditor.ssh.client.database.models;

/** The link from a Telnet config to its identity. */
public class TelnetConfigIdentityDBModel {
    private final long identityId;

    public TelnetConfigIdentityDBModel(long identityId) {
        this.identityId = identityId;
    }

    public long getIdentityId() {
        return identityId;
    }
}
