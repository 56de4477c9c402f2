/*
 * Appends rows to last_connections from LastConnectionDbModel; each add makes a new row, so
 * connecting to one host twice stores two rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

public class LastConnectionDBAdapter extends DbAdapterAbstract {

    public LastConnectionDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "last_connections");
    }

    public long add(LastConnectionDbModel item) {
        ContentValues values = new ContentValues();
        values.put("host_id", item.getHostId());
        values.put("alias", item.getAlias());
        values.put("type", item.getType());
        values.put("status", item.getStatus());
        // insert returns -1 rather than throwing when the row is not written.
        return helper.getWritableDatabase().insert(table, null, values);
    }
}
