package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/** Waits on the sync service's answers. */
class SyncServiceWaiter(val syncServiceHelper: SyncServiceHelper)
