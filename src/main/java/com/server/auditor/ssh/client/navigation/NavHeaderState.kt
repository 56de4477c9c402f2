package com.server.auditor.ssh.client.navigation

/** What the navigation header shows: the level of the notification bell ("none", "medium" or "critical"). */
data class NavHeaderState(val notificationLevel: String)
