/*
 * Builds the IsFirstSyncDoneRepository held in syncServiceHolder, a synchronized lazy, so
 * concurrent first calls to getSyncServiceHolder still get one instance.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.IsFirstSyncDoneRepository;

import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;

final class SyncServiceFactory extends kotlin.jvm.internal.Lambda<IsFirstSyncDoneRepository> implements Function0<IsFirstSyncDoneRepository> {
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
        // store from AppSettings and Dispatchers.getIO().
        return new IsFirstSyncDoneRepository(AppSettings.getInstance().getInsensitiveKeyValueRepository(), Dispatchers.getIO());
    }
}
