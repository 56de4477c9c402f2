package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

public class TagHostDBAdapter extends DbAdapterAbstract {

    public TagHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tag_hosts");
    }

    /** Links the tag to the host with a new row of this status and returns its id. */
    public long add(long tagId, long hostId, int status) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("host_id", hostId);
        values.put("status", status);
        return helper.getWritableDatabase().insert(table, null, values);
    }
}
