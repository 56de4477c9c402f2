/*
 * Binds the shared base to the ssh_keys table; it offers only the row count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class SshKeyDBAdapter extends DbAdapterAbstract {

    public SshKeyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_keys");
    }
}
