/*
 * Binds the shared base to the pf_rules table; it offers only the row count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

public class PFRulesDBAdapter extends DbAdapterAbstract {

    public PFRulesDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "pf_rules");
    }
}
