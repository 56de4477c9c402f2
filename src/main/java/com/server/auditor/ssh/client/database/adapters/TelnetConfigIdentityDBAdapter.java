/*
 * The Telnet form of the config-to-identity link, keyed by telnet_config_id in the
 * telnet_config_identities table, with lookups going through the shared findIdentityId.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;

public class TelnetConfigIdentityDBAdapter extends ConfigIdentityDBAdapter {

    public TelnetConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "telnet_config_identities", "telnet_config_id");
    }

    public TelnetConfigIdentityDBModel findItemByTelnetConfigId(Long telnetConfigId) {
        Long identityId = findIdentityId(telnetConfigId);
        // Null when the config id is null or has no link that is not marked deleted; otherwise
        // wraps just the identity id.
        return identityId == null ? null : new TelnetConfigIdentityDBModel(identityId);
    }
}
