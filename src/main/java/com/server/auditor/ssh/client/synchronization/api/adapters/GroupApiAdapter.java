package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Writes groups the user makes to the local database, marked to be sent at the next sync.
 */
public class GroupApiAdapter {

    private final GroupDBAdapter groupDBAdapter;

    public GroupApiAdapter(GroupDBAdapter groupDBAdapter) {
        this.groupDBAdapter = groupDBAdapter;
    }

    public long postItem(GroupDBModel group) {
        group.setStatus(SyncableModel.STATUS_CHANGED);
        return groupDBAdapter.add(group);
    }
}
