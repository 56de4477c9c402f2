package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class TagHostDBAdapter extends DbAdapterAbstract {

    public TagHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tag_hosts");
    }
}
