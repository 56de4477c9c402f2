package com.server.auditor.ssh.client.database.models;

import com.server.auditor.ssh.client.os.OsModelMapper;

/** A stored host; so far only the operating system a session found on it. */
public class HostDBModel extends SyncableModel {
    private OsModelMapper.OsModelType osModelType;

    public OsModelMapper.OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(OsModelMapper.OsModelType osModelType) {
        this.osModelType = osModelType;
    }
}
