package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.os.OsModelMapper;

/**
 * A stored host: its label, address, group, SSH config (its port and user) and the operating
 * system a session found on it.
 */
public class HostDBModel extends SyncableModel {
    private OsModelMapper.OsModelType osModelType;
    private String alias;
    private String host;
    private Long groupId;
    private Long sshConfigId;

    public HostDBModel() {
    }

    /** Only the label, the address, the SSH config and the group id are kept; the table has no column for the rest. */
    public HostDBModel(String alias, String userName, String host, Long sshConfigId,
                       Long telnetConfigId, Long identityId, Long groupId, String osName,
                       String updatedAt) {
        this.alias = alias;
        this.host = host;
        this.sshConfigId = sshConfigId;
        this.groupId = groupId;
    }

    public String getAlias() {
        return alias;
    }

    public String getHost() {
        return host;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public OsModelMapper.OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(OsModelMapper.OsModelType osModelType) {
        this.osModelType = osModelType;
    }
}
