package com.server.auditor.ssh.client.app.repositories

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository

/** Plain settings the navigation header reads. */
class KeyValueRepository(private val preferences: InsensitiveKeyValueRepository) {

    /** Whether in-app notifications are kept and not yet all answered, so the header shows their bell. */
    fun isAvailable(): Boolean = InAppNotificationsCacheRepository(preferences, Gson()).loadCache().let {
        it is InAppNotificationsCacheRepository.Result.Success && it.value.notifications.isNotEmpty()
    }
}
