/*
 * The kinds of change passed to SessionStorageService.updateNotification.
 */
package com.server.auditor.ssh.client.sessions.storage.notifications;

public enum NotificationType {
    NOTIFICATION_CONNECTION_OPENED, NOTIFICATION_CONNECTION_CLOSED
}
