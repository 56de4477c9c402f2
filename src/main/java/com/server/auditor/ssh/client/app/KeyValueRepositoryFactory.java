/*
 * Builds the KeyValueRepository returned by ServiceLocator.getIdentityRepository, wrapping
 * AppSettings' insensitive key-value store.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.repositories.KeyValueRepository;

import kotlin.jvm.functions.Function0;

final class KeyValueRepositoryFactory extends kotlin.jvm.internal.Lambda<KeyValueRepository> implements Function0<KeyValueRepository> {
    public static final KeyValueRepositoryFactory INSTANCE;

    static {
        KeyValueRepositoryFactory keyValueRepositoryFactory = new KeyValueRepositoryFactory();
        INSTANCE = keyValueRepositoryFactory;
    }

    KeyValueRepositoryFactory() {
        super(0);
    }

    @Override
    public final KeyValueRepository invoke() {
        InsensitiveKeyValueRepository insensitiveKeyValueRepository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // Fails with a NullPointerException before construction if AppSettings returns no store;
        // keyValueRepositoryHolder is a NONE-mode lazy, so this runs unlocked on the first
        // caller's thread and runs again after a throw.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insensitiveKeyValueRepository, "getInstance().insensitiveKeyValueRepository");
        return new KeyValueRepository(insensitiveKeyValueRepository);
    }
}
