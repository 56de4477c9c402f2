package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.twofactor.TwoFactorByTOTPRegisterRepository;

import w.e0.c.a;

final class SnippetRepositoryFactory extends w.e0.d.m<TwoFactorByTOTPRegisterRepository> implements a<TwoFactorByTOTPRegisterRepository> {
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
        // Builds the TwoFactorByTOTPRegisterRepository returned by getSnippetRepository, on the
        // shared API client and background thread.
        return new TwoFactorByTOTPRegisterRepository(instance.getApiKeyHolder(), instance.getBackgroundExecutor());
    }
}
