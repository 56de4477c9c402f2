package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class IdentityDBAdapter extends DbAdapterAbstract {

    public IdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "identities");
    }
}
