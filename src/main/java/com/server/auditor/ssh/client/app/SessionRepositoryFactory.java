package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;

import kotlinx.coroutines.x0;

import w.e0.c.a;

final class SessionRepositoryFactory extends w.e0.d.m<WasDataSharedRepository> implements a<WasDataSharedRepository> {
    public static final SessionRepositoryFactory INSTANCE;

    static {
        SessionRepositoryFactory sessionRepositoryFactory = new SessionRepositoryFactory();
        INSTANCE = sessionRepositoryFactory;
    }

    SessionRepositoryFactory() {
        super(0);
    }

    @Override
    public final WasDataSharedRepository invoke() {
        // Builds the WasDataSharedRepository returned by getWasDataSharedRepository. It reads the
        // insensitive store and takes x0.b() rather than a ServiceLocator dispatcher.
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        w.e0.d.l.d(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new WasDataSharedRepository(insensitiveKeyValueRepository, x0.b());
    }
}
