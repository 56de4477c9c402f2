/*
 * Builds the InAppNotificationsCacheRepository returned by getHostHolder from AppSettings'
 * insensitive key-value store and the shared Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.notifications.InAppNotificationsCacheRepository;

import kotlin.jvm.functions.Function0;

final class SessionHolderFactory extends kotlin.jvm.internal.Lambda<InAppNotificationsCacheRepository> implements Function0<InAppNotificationsCacheRepository> {
    public static final SessionHolderFactory INSTANCE;

    static {
        SessionHolderFactory sessionHolderFactory = new SessionHolderFactory();
        INSTANCE = sessionHolderFactory;
    }

    SessionHolderFactory() {
        super(0);
    }

    @Override
    public final InAppNotificationsCacheRepository invoke() {
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // The store is checked before getGson runs, so a missing store fails without creating
        // Gson; the sessionFactory holder is NONE-mode, so its first call should not overlap with
        // a call from another thread.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new InAppNotificationsCacheRepository(insensitiveKeyValueRepository, ServiceLocator.INSTANCE.getGson());
    }
}
