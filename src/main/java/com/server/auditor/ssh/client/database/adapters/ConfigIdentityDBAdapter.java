package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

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
                configColumn + " = ?", new String[]{String.valueOf(configId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    public void link(long configId, long identityId) {
        ContentValues values = new ContentValues();
        values.put(configColumn, configId);
        values.put("identity_id", identityId);
        helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    public void unlink(long configId) {
        helper.getWritableDatabase().delete(table, configColumn + " = ?", new String[]{String.valueOf(configId)});
    }
}
