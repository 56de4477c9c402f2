package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class SshConfigDBAdapter extends DbAdapterAbstract {

    public SshConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_configs");
    }
}
