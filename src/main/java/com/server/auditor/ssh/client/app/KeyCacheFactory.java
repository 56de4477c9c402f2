package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.repositories.CacheCentrifugeTokenRepository;

import w.e0.c.a;

final class KeyCacheFactory extends w.e0.d.m<CacheCentrifugeTokenRepository> implements a<CacheCentrifugeTokenRepository> {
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
        // Uses getKeyValueStorage, not the insensitive key-value repository most factories here
        // use. The same storage also backs TeamMembersRepository.
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        w.e0.d.l.d(keyValueStorage, "getInstance().keyValueStorage");
        return new CacheCentrifugeTokenRepository(keyValueStorage);
    }
}
