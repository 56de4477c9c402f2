package com.server.auditor.ssh.client.app.repositories

import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository

/** Plain settings the navigation header reads. */
class KeyValueRepository(private val preferences: InsensitiveKeyValueRepository) {

    /** Whether in-app notifications have been received and kept, so the header shows their bell. */
    fun isAvailable(): Boolean = preferences.contains(NOTIFICATIONS_CACHE)

    private companion object {
        // The entry InAppNotificationsCacheRepository keeps the notifications under.
        const val NOTIFICATIONS_CACHE = "in_app_notifications_cache"
    }
}
