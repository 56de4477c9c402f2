/*
 * Builds the SessionRepository returned by getHostRepository from the shared ApiClient and
 * background dispatcher. ServiceLocator holds the result in a synchronized lazy, while the
 * ApiClient it reads comes from a NONE-mode one.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.SessionRepository;

import kotlin.jvm.functions.Function0;

final class HostRepositoryFactory extends kotlin.jvm.internal.Lambda<SessionRepository> implements Function0<SessionRepository> {
    public static final HostRepositoryFactory INSTANCE;

    static {
        HostRepositoryFactory hostRepositoryFactory = new HostRepositoryFactory();
        INSTANCE = hostRepositoryFactory;
    }

    HostRepositoryFactory() {
        super(0);
    }

    @Override
    public final SessionRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new SessionRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
