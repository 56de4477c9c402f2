/*
 * Posts one ongoing notification per session on a low-importance channel, using the session id as
 * the notification id. Showing again for the same id replaces the old notification.
 * removeNotification cancels by that id, and removeAll clears every notification of the app.
 */
package com.server.auditor.ssh.client.sessions.storage.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.os.OsModelMapper;

/** Shows a notification for each connected session while it is open. */
public class SessionNotificationHelper {
    private static final String CHANNEL = "sessions";
    private final Context context;
    private final NotificationManager manager;

    public SessionNotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API level O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.sessions_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void showNotification(ActiveConnection connection, int sessionId, OsModelMapper.OsModelType osModelType) {
        // Ongoing, so the user cannot swipe it away. The text is the OS type's enum name, or empty
        // when that type is null.
        manager.notify(sessionId, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(connection.getAlias())
                .setContentText(osModelType == null ? "" : osModelType.name())
                .setOngoing(true)
                .build());
    }

    public void removeNotification(ActiveConnection connection, int sessionId) {
        manager.cancel(sessionId);
    }

    public void removeAll() {
        manager.cancelAll();
    }
}
