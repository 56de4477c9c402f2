package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Links an SSH or Telnet config row (by the column that names it) to the identity it logs in with.
 */
abstract class ConfigIdentityDBAdapter extends DbAdapterAbstract {

    private final String configColumn;

    ConfigIdentityDBAdapter(SQLiteOpenHelper helper, String table, String configColumn) {
        super(helper, table);
        this.configColumn = configColumn;
    }

    /** The identity id linked to this config, or null. */
    protected Long findIdentityId(Long configId) {
        if (configId == null) return null;
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"identity_id"},
                configColumn + " = ? AND status != ?",
                new String[]{String.valueOf(configId), String.valueOf(SyncableModel.STATUS_DELETED)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    public void link(long configId, long identityId) {
        ContentValues values = new ContentValues();
        values.put(configColumn, configId);
        values.put("identity_id", identityId);
        values.put("status", SyncableModel.STATUS_CHANGED);
        helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    /** Marks the config's link deleted; the next sync removes it from the server, then from here. */
    public void unlink(long configId) {
        ContentValues values = new ContentValues();
        values.put("status", SyncableModel.STATUS_DELETED);
        helper.getWritableDatabase().update(table, values, configColumn + " = ?", new String[]{String.valueOf(configId)});
    }
}
