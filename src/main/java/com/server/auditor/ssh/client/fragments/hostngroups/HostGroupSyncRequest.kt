package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.App

/** Asks for the hosts and groups to be synced with the server: a full sync. */
class HostGroupSyncRequest {
    fun sync() {
        App.getInstance().syncServiceHelper.startFullSync()
    }
}
