/*
 * Stores SSH config rows holding a port and an agent-forwarding flag. save creates or overwrites a
 * row and marks it changed for sync, and getItemByLocalId reads these two columns back into
 * SshConfigDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;

public class SshConfigDBAdapter extends DbAdapterAbstract {

    public SshConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_configs");
    }

    public SshConfigDBModel getItemByLocalId(long id) {
        try (Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"port", "agent_forwarding"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // A NULL port stays null, so callers can tell an unset port from 0; the flag is true
            // for any non-zero value.
            return new SshConfigDBModel(cursor.isNull(0) ? null : cursor.getInt(0), cursor.getInt(1) != 0);
        }
    }

    /** Stores the properties in the row with this id, or in a new row when the id is null; returns the row's id. */
    public long save(Long id, SshProperties properties) {
        ContentValues values = new ContentValues();
        values.put("port", properties.getPort());
        // isUseAgentForwarding can give null; Boolean.TRUE.equals stores both null and false as 0.
        values.put("agent_forwarding", Boolean.TRUE.equals(properties.isUseAgentForwarding()) ? 1 : 0);
        values.put("status", SyncableModel.STATUS_CHANGED);
        if (id == null) {
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        }
        helper.getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
        // The update's row count is not checked, so the id is returned even when no row matched.
        return id;
    }
}
