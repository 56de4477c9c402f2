package com.server.auditor.ssh.client.repositories

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/** The sync service's state. */
class SyncStatusRepository(val syncServiceHelper: SyncServiceHelper)
