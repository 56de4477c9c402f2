/*
 * The SSH form of the config-to-identity link, keyed by ssh_config_id in the ssh_config_identities
 * table.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;

public class SshConfigIdentityDBAdapter extends ConfigIdentityDBAdapter {

    public SshConfigIdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_config_identities", "ssh_config_id");
    }

    public SshConfigIdentityDBModel findItemBySshConfigId(Long sshConfigId) {
        Long identityId = findIdentityId(sshConfigId);
        // Null when the config id is null or has no link that is not marked deleted; otherwise
        // wraps just the identity id.
        return identityId == null ? null : new SshConfigIdentityDBModel(identityId);
    }
}
