package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository;

import kotlinx.coroutines.x0;

import w.e0.c.a;

final class SyncServiceFactory extends w.e0.d.m<IsFirstSyncDoneRepository> implements a<IsFirstSyncDoneRepository> {
    public static final SyncServiceFactory INSTANCE;

    static {
        SyncServiceFactory syncServiceFactory = new SyncServiceFactory();
        INSTANCE = syncServiceFactory;
    }

    SyncServiceFactory() {
        super(0);
    }

    @Override
    public final IsFirstSyncDoneRepository invoke() {
        // Returned by getSyncServiceHolder. Like WasDataSharedRepository, it takes the insensitive
        // store from AppSettings and x0.b().
        return new IsFirstSyncDoneRepository(AppSettings.getInstance().getInsensitiveKeyValueRepository(), x0.b());
    }
}
