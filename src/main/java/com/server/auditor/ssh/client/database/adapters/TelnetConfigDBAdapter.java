/*
 * Stores Telnet config rows that hold only a port. save creates or overwrites a row and marks it
 * changed for sync, and getItemByLocalId reads the port back into TelnetConfigDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class TelnetConfigDBAdapter extends DbAdapterAbstract {

    public TelnetConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "telnet_configs");
    }

    public TelnetConfigDBModel getItemByLocalId(long id) {
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"port"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // A NULL port stays null rather than reading as 0.
            return new TelnetConfigDBModel(cursor.isNull(0) ? null : cursor.getInt(0));
        }
    }

    /** Stores the properties in the row with this id, or in a new row when the id is null; returns the row's id. */
    public long save(Long id, TelnetProperties properties) {
        ContentValues values = new ContentValues();
        values.put("port", properties.getPort());
        values.put("status", SyncableModel.STATUS_CHANGED);
        if (id == null) {
            // A null id means a new row; insertOrThrow throws on failure, so the returned id
            // always names a real row.
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        }
        helper.getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
        // The given id is returned unchanged, whether or not the update matched a row.
        return id;
    }
}
