package com.server.auditor.ssh.client.synchronization;

/** The local tables sync keeps: one whose update failed is fetched again with a full sync. */
public class SyncTableManager {
    private final SyncServiceHelper syncServiceHelper;

    public SyncTableManager(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public void markTableAsUpdateFailed(long userId) {
        syncServiceHelper.startFullSync();
    }
}
