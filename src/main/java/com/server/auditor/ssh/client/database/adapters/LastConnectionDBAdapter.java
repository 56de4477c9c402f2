package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class LastConnectionDBAdapter extends DbAdapterAbstract {

    public LastConnectionDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "last_connections");
    }
}
