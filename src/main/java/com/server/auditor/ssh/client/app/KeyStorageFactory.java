/*
 * Builds the AccountKeys cached in keyCacheHolder and returned by getKeyCacheHolder, from the
 * shared ApiClient, the one-thread background dispatcher and the shared Gson, each created on
 * demand through ServiceLocator.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.repositories.auth.AccountKeys;

import kotlin.jvm.functions.Function0;

final class KeyStorageFactory extends kotlin.jvm.internal.Lambda<AccountKeys> implements Function0<AccountKeys> {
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
        return new AccountKeys(instance.getApiKeyHolder(), instance.getBackgroundExecutor(), instance.getGson());
    }
}
