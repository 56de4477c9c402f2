/*
 * Binds the shared base to the port_knocking table; it offers only the inherited row count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class PortKnockingDBAdapter extends DbAdapterAbstract {

    public PortKnockingDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "port_knocking");
    }
}
