/*
 * Passes a device activation flag straight to the sync service helper and keeps no checks or state
 * of its own.
 */
package com.server.auditor.ssh.client.onboarding.device;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public final class SyncHelper {

    private final SyncServiceHelper syncServiceHelper;

    public SyncHelper(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    public final void activate(boolean isActive) {
        syncServiceHelper.activateDevice(isActive);
    }
}
