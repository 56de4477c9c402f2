package com.server.auditor.ssh.client.database.models;

/**
 * A row that is synchronised with the server: its local id and its sync status.
 */
public abstract class SyncableModel {

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_CHANGED = 1;
    public static final int STATUS_DELETED = 2;

    private long idInDatabase;
    private int status = STATUS_SYNCED;

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
