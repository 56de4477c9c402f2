package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.connections.Connection;

/** Writes host changes to the local database, marked to be sent at the next sync. */
public class HostApiAdapter extends ApiAdapterAbstract {
    private final HostsDBAdapter hostsDBAdapter;

    public HostApiAdapter(HostsDBAdapter hostsDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
    }

    /** Saves the connection as a new host and returns its local id. */
    public long postItem(Connection connection) {
        return hostsDBAdapter.add(connection, SyncableModel.STATUS_CHANGED);
    }

    @Override
    public long postItem(SyncableModel host) {
        return hostsDBAdapter.add((HostDBModel) host, SyncableModel.STATUS_CHANGED);
    }

    public void putItem(HostDBModel host) {
        host.setStatus(SyncableModel.STATUS_CHANGED);
        hostsDBAdapter.update(host);
    }
}
