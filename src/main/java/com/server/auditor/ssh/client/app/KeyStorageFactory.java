package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.auth.AccountKeys;

import w.e0.c.a;

final class KeyStorageFactory extends w.e0.d.m<AccountKeys> implements a<AccountKeys> {
    public static final KeyStorageFactory INSTANCE;

    static {
        KeyStorageFactory keyStorageFactory = new KeyStorageFactory();
        INSTANCE = keyStorageFactory;
    }

    KeyStorageFactory() {
        super(0);
    }

    @Override
    public final AccountKeys invoke() {
        ServiceLocator instance = ServiceLocator.INSTANCE;
        // AccountKeys shares the API client, the single background thread and the one Gson with
        // the other repositories here.
        return new AccountKeys(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
