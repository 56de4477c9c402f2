/*
 * Copies the host id, alias and connection type out of an ActiveConnection once, at construction.
 * After that the fields are only read back, and the sync state comes from SyncableModel.
 */
package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.models.ActiveConnection;

/** A record of a connection made, for the history of recent connections. */
public class LastConnectionDbModel extends SyncableModel {
    private final Long hostId;
    private final String alias;
    private final String type;

    public LastConnectionDbModel(ActiveConnection connection) {
        hostId = connection.getHostId();
        alias = connection.getAlias();
        // The type is kept as its name string, or as null when the connection has none.
        type = connection.getType() == null ? null : connection.getType().name();
    }

    public Long getHostId() {
        return hostId;
    }

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }
}
