package com.server.auditor.ssh.client.database.adapters;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the database adapters: each one reads and writes one table of the local database.
 */
public abstract class DbAdapterAbstract {

    protected final SQLiteOpenHelper helper;
    protected final String table;

    protected DbAdapterAbstract(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /** How many rows the table holds. */
    public int getRowCount() {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
    }
}
