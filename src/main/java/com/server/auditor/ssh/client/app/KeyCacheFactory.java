/*
 * Builds the CacheCentrifugeTokenRepository returned by getSessionRepository over the
 * KeyValueStorage held by AppSettings.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.repositories.CacheCentrifugeTokenRepository;

import kotlin.jvm.functions.Function0;

final class KeyCacheFactory extends kotlin.jvm.internal.Lambda<CacheCentrifugeTokenRepository> implements Function0<CacheCentrifugeTokenRepository> {
    public static final KeyCacheFactory INSTANCE;

    static {
        KeyCacheFactory keyCacheFactory = new KeyCacheFactory();
        INSTANCE = keyCacheFactory;
    }

    KeyCacheFactory() {
        super(0);
    }

    @Override
    public final CacheCentrifugeTokenRepository invoke() {
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        // A null storage stops the build with a NullPointerException; keyValueStorageProvider is a
        // synchronized lazy, so the exception reaches the caller and the next getSessionRepository
        // call runs this again.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(keyValueStorage, "getInstance().keyValueStorage");
        return new CacheCentrifugeTokenRepository(keyValueStorage);
    }
}
