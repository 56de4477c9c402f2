package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class SnippetHostDBAdapter extends DbAdapterAbstract {

    public SnippetHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippet_hosts");
    }
}
