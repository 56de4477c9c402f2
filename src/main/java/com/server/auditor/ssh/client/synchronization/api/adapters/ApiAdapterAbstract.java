package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/** Writes a new item to the local database, marked to be sent at the next sync. */
public abstract class ApiAdapterAbstract {

    /** Saves the item as a new row and returns its local id. */
    public abstract long postItem(SyncableModel item);
}
