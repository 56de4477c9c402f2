package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/** Writes a connection made to the local history, marked to be sent at the next sync. */
public class LastConnectionApiAdapter {
    private final LastConnectionDBAdapter lastConnectionDBAdapter;

    public LastConnectionApiAdapter(LastConnectionDBAdapter lastConnectionDBAdapter) {
        this.lastConnectionDBAdapter = lastConnectionDBAdapter;
    }

    public long postItem(LastConnectionDbModel item) {
        item.setStatus(SyncableModel.STATUS_CHANGED);
        return lastConnectionDBAdapter.add(item);
    }
}
