package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class TagDBAdapter extends DbAdapterAbstract {

    public TagDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tags");
    }
}
