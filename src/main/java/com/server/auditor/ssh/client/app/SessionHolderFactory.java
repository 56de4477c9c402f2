package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.InAppNotificationsCacheRepository;

import w.e0.c.a;

final class SessionHolderFactory extends w.e0.d.m<InAppNotificationsCacheRepository> implements a<InAppNotificationsCacheRepository> {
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
        // Builds the InAppNotificationsCacheRepository returned by getHostHolder, using the
        // insensitive store and the shared Gson. NavigationHolderFactory requests it as well.
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        w.e0.d.l.d(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new InAppNotificationsCacheRepository(insensitiveKeyValueRepository, ServiceLocator.INSTANCE.getGson());
    }
}
