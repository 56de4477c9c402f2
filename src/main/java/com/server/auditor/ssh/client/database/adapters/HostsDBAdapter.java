package com.server.auditor.ssh.client.database.adapters;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;

public class HostsDBAdapter extends DbAdapterAbstract {

    public HostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "hosts");
    }

    /** Hosts directly in the group with this id that are not marked deleted. */
    public int getItemsCountWhichNotDeleted(long groupId) {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
                "group_id = ? AND status != ?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }
}
