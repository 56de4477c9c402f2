/*
 * Builds the TwoFactorByTOTPRegisterRepository held in snippetRepositoryHolder and returned by
 * getSnippetRepository, from the shared ApiClient and the one-thread background dispatcher;
 * reading them here creates them if needed, and a throw leaves the holder empty for a retry.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository;

import kotlin.jvm.functions.Function0;

final class SnippetRepositoryFactory extends kotlin.jvm.internal.Lambda<TwoFactorByTOTPRegisterRepository> implements Function0<TwoFactorByTOTPRegisterRepository> {
    public static final SnippetRepositoryFactory INSTANCE;

    static {
        SnippetRepositoryFactory snippetRepositoryFactory = new SnippetRepositoryFactory();
        INSTANCE = snippetRepositoryFactory;
    }

    SnippetRepositoryFactory() {
        super(0);
    }

    @Override
    public final TwoFactorByTOTPRegisterRepository invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        return new TwoFactorByTOTPRegisterRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
