/*
 * Builds the SyncRepository returned by getSyncRepository from the shared ApiClient and background
 * dispatcher; HostServiceFactory reads it when assembling SyncStorage, so a first getSyncStorage
 * call also creates it.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.SyncRepository;

import kotlin.jvm.functions.Function0;

final class SyncHolderFactory extends kotlin.jvm.internal.Lambda<SyncRepository> implements Function0<SyncRepository> {
    public static final SyncHolderFactory INSTANCE;

    static {
        SyncHolderFactory syncHolderFactory = new SyncHolderFactory();
        INSTANCE = syncHolderFactory;
    }

    SyncHolderFactory() {
        super(0);
    }

    @Override
    public final SyncRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new SyncRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
