/*
 * Reads the jump chain of one SSH config from chain_hosts and wraps the host ids in a
 * HostAppModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.valmenex.terminal.transport.ssh.HostAppModel;

import java.util.ArrayList;
import java.util.List;

public class ChainHostsDBAdapter extends DbAdapterAbstract {

    public ChainHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "chain_hosts");
    }

    /** The jump hosts, in order, that the SSH config with this id goes through. */
    public HostAppModel getChainHostAppModelByConfigId(Long configId) {
        List<Long> hosts = new ArrayList<>();
        // Rows are ordered by _id, so the chain follows insertion order; a null configId becomes
        // the text null and matches no row.
        try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"host_id"},
                "ssh_config_id = ?", new String[]{String.valueOf(configId)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                hosts.add(cursor.getLong(0));
            }
        }
        // When there are no rows, this gives an empty list, not null.
        return new HostAppModel(hosts);
    }
}
