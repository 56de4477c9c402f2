package com.server.auditor.ssh.client.app.notifications

/** The in-app notifications last received, as kept in the local cache. */
object InAppNotificationsCache {
    data class Notification(val id: Int)

    data class CachedData(val metadata: String?, val notifications: List<Notification>)
}
