/*
 * Stores user names in the identities table. save both creates and overwrites, marking the row
 * changed for sync, and getItemByLocalId reads back only the user name.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

public class IdentityDBAdapter extends DbAdapterAbstract {

    public IdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "identities");
    }

    public IdentityDBModel getItemByLocalId(long id) {
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"username"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Null when no row has this id; the model carries only the user name, not the status.
            return cursor.moveToFirst() ? new IdentityDBModel(cursor.getString(0)) : null;
        }
    }

    /** Stores the user name in the row with this id, or in a new row when the id is null; returns the row's id. */
    public long save(Long id, String username) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        // Every save, new or updated, marks the row changed so it is picked up for sync.
        values.put("status", SyncableModel.STATUS_CHANGED);
        if (id == null) {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        }
        helper.getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
        // The update's row count is not checked, so the given id is returned even when no row had
        // it.
        return id;
    }
}
