/*
 * Builds the WasDataSharedRepository held in syncServiceHelperHolder, a synchronized lazy, so
 * concurrent first calls still produce one instance.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.WasDataSharedRepository;

import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;

final class SessionRepositoryFactory extends kotlin.jvm.internal.Lambda<WasDataSharedRepository> implements Function0<WasDataSharedRepository> {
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
        // insensitive store and takes Dispatchers.getIO() rather than a ServiceLocator dispatcher.
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // This factory stops with a NullPointerException if AppSettings returns null, whereas
        // SyncServiceFactory passes the store without this check; the holder then runs this again
        // on the next call.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new WasDataSharedRepository(insensitiveKeyValueRepository, Dispatchers.getIO());
    }
}
