/*
 * Binds the shared base to the proxies table; it offers only the row count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class ProxyDBAdapter extends DbAdapterAbstract {

    public ProxyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "proxies");
    }
}
